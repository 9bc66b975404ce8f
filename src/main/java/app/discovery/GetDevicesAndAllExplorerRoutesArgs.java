/*
 * Argument struct with no fields for getDevicesAndAllExplorerRoutes: write sends just a STOP
 * marker, and read skips whatever fields it finds until STOP.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class GetDevicesAndAllExplorerRoutesArgs implements Serializable {
    public void read(TProtocol prot) throws TException {
        prot.readStructBegin();
        while (true) {
            byte fieldType = prot.readFieldBegin().type;
            if (fieldType == TType.STOP) {
                prot.readStructEnd();
                return;
            } else {
                // Skipping instead of failing lets this struct read input that carries fields it
                // does not know.
                TProtocolUtil.skip(prot, fieldType);
                prot.readFieldEnd();
            }
        }
    }

    public void write(TProtocol prot) throws TException {
        prot.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_args"));
        prot.writeFieldStop();
        prot.writeStructEnd();
    }
}
