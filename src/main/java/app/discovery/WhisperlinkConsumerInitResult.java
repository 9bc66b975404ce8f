/*
 * Represents the empty result of whisperlinkConsumerInit. write emits a struct holding only the
 * STOP marker, and read discards every field it meets until STOP, so no data survives a round
 * trip.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class WhisperlinkConsumerInitResult implements Serializable {
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else {
                // Each field is skipped by its declared type, so any value a peer sends is
                // consumed without being stored.
                TProtocolUtil.skip(iprot, field.type);
                iprot.readFieldEnd();
            }
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("whisperlinkConsumerInit_result"));
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
