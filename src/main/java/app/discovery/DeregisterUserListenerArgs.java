/*
 * Carries the single RegistrarListener argument of deregisterUserListener, encoding it with write
 * and decoding it with read. DiscoveryProcessor reads one of these per call and passes the
 * listener, possibly null, to the service.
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
 * Arguments of the deregisterUserListener call.
 */
public final class DeregisterUserListenerArgs implements Serializable {

    public DeregisterUserListenerArgs() { }

    /**
     * Sets the listener for a caller that builds the argument before calling write.
     */
    public DeregisterUserListenerArgs(
            RegistrarListener listener) {
        this();
        this.listener = listener;
    }

    public RegistrarListener listener;
    public static final byte LISTENER_FIELD_ID = 1;

    private static final TField listenerField = new TField("listener", TType.STRUCT, LISTENER_FIELD_ID);

    /**
     * Fields absent from the input are not reset, so a reused instance keeps its earlier listener.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true)
        {
            TField field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id)
            {
                case LISTENER_FIELD_ID:
                    // A listener field sent with any other type is skipped, and listener stays as
                    // it was.
                    if (field.type == TType.STRUCT) {
                        this.listener = new RegistrarListener();
                        this.listener.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        TStruct struct = new TStruct("deregisterUserListener_args");
        oprot.writeStructBegin(struct);

        // A null listener is left out entirely, so the reader sees only the stop marker and its
        // listener stays null.
        if (this.listener != null) {
            oprot.writeFieldBegin(listenerField);
            this.listener.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}
