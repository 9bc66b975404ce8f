/*
 * Carries the argument of removeRegistrarListener both ways over a Thrift protocol. write emits
 * the listener as a struct in field 1 when it is set, and read rebuilds it from a field with that
 * id and type, skipping the rest.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of removeRegistrarListener: the listener as field 1.
 */
public final class RemoveRegistrarListenerArgs implements Serializable {
    public RegistrarListener listener;
    /**
     * Only write uses this descriptor; its id 1 and STRUCT type are exactly what read checks for.
     */
    private static final TField LISTENER_FIELD_DESC = new TField("listener", TType.STRUCT, (short) 1);

    public RemoveRegistrarListenerArgs() {
    }

    public RemoveRegistrarListenerArgs(RegistrarListener listener) {
        this.listener = listener;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                // A fresh RegistrarListener is made for each field 1 that arrives, so a repeated
                // field replaces the earlier one.
                this.listener = new RegistrarListener();
                this.listener.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("removeRegistrarListener_args"));
        // With a null listener the struct carries only the STOP marker, and reading it back leaves
        // listener null.
        if (this.listener != null) {
            oprot.writeFieldBegin(LISTENER_FIELD_DESC);
            this.listener.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
