/*
 * Decodes the argument struct of a user-info request, keeping the boolean found under field id 1
 * and discarding every other field until the STOP marker.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of getCurrentUserInfo: the sync flag as field 1.
 */
public final class GetCurrentUserInfoArgs implements Serializable {
    /**
     * Stays false when field 1 is absent or arrives with a non-boolean type, because read leaves
     * it untouched in those cases.
     */
    public boolean sync;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.BOOL) {
                this.sync = iprot.readBool();
            } else {
                // Skipping by type consumes the whole value, nested containers included, before
                // the next field header is read.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }
}
