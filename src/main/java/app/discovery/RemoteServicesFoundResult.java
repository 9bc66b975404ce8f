package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/**
 * Result struct for a void call; it has no fields, so any field that arrives is skipped.
 */
public final class RemoteServicesFoundResult implements Serializable {
    /**
     * Only STOP is written, because the void call's result has no fields.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("remoteServicesFound_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
