/*
 * Decodes the arguments of registerUserListener from a Thrift protocol. It reads the listener
 * through RegistrarListener's own read and the flag as a bool, and has no write.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of registerUserListener: the listener as field 1 and the local-only flag as field 2.
 */
public final class RegisterUserListenerArgs implements Serializable {
    public RegistrarListener listener;
    /**
     * Stays false when field 2 is absent, because read never resets it.
     */
    public boolean localOnly;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                this.listener = new RegistrarListener();
                this.listener.read(iprot);
            } else if (field.id == 2 && field.type == TType.BOOL) {
                this.localOnly = iprot.readBool();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }
}
