/*
 * Holds the single listener argument of the addRegistrarListener call and converts it to and from
 * a Thrift protocol stream. read consumes field headers until the STOP marker and keeps only field
 * 1 of struct type. write emits that field only when listener is set, then STOP.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public final class AddRegistrarListenerArgs implements Serializable {
    public RegistrarListener listener;
    private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);

    public AddRegistrarListenerArgs() {
    }

    public AddRegistrarListenerArgs(RegistrarListener listener) {
        this.listener = listener;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id != 1 || field.type != TType.STRUCT) {
                TProtocolUtil.skip(iprot, field.type);
            } else {
                this.listener = new RegistrarListener();
                this.listener.read(iprot);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("addRegistrarListener_args"));
        // A null listener is left out rather than written as an empty struct, so reading the bytes
        // back yields null again.
        if (this.listener != null) {
            oprot.writeFieldBegin(LISTENER_FIELD_DESC);
            this.listener.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
