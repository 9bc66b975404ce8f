package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/**
 * Thrift struct UserInfo; no caller reads a field of it, so it carries none.
 */
public final class UserInfo implements Serializable {
    /**
     * Writes an empty struct: the STOP marker and no fields.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("UserInfo"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
