/*
 * Decodes the argument struct of a local-service lookup, keeping the string found under field id 1
 * and skipping everything else until the STOP marker.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of getLocalService: the service id as field 1.
 */
public final class GetLocalServiceArgs implements Serializable {
    /**
     * Null unless a STRING field with id 1 was read; a repeated field 1 replaces the earlier
     * value.
     */
    public String sid;

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRING) {
                this.sid = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }
}
