/*
 * Carries the consumer identifier for the whisperlinkConsumerInit call across a Thrift protocol.
 * read stores field 1 when it is a string and skips every other field until STOP. write emits
 * consumerId as field 1 when it is non-null, then STOP.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class WhisperlinkConsumerInitArgs implements Serializable {
    public String consumerId;
    /**
     * On the wire the field is named id, with id 1 and type string, while the Java field is
     * consumerId; readers match by id and type, not by name.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);

    public WhisperlinkConsumerInitArgs() {
    }

    public WhisperlinkConsumerInitArgs(String consumerId) {
        this.consumerId = consumerId;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id != 1 || field.type != TType.STRING) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                // A repeated field 1 overwrites the earlier value.
                this.consumerId = iprot.readString();
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_args"));
        if (this.consumerId != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.consumerId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
