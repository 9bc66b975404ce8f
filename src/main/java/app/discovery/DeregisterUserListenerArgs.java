package app.discovery;

import java.io.Serializable;

/**
 * Arguments of the deregisterUserListener call.
 */
public final class DeregisterUserListenerArgs implements Serializable {

    public DeregisterUserListenerArgs() { }

    public DeregisterUserListenerArgs(
            RegistrarListener listener) {
        this();
        this.listener = listener;
    }

    public RegistrarListener listener;
    public static final byte LISTENER_FIELD_ID = 1;

    private static final v8.d_2 listenerField = new v8.d_2("listener", (byte) 12, LISTENER_FIELD_ID);

    /**
     * listener is filled only from field 1 of type 12. Otherwise it stays null and is passed to
     * the service as null.
     */
    public void read(v8.i_2 iprot) throws u8.h_2 {
        iprot.t();

        while (true)
        {
            v8.d_2 field = iprot.f();
            // type 0 marks the end of the struct
            if (field.a == 0) {
                break;
            }
            switch (field.b)
            {
                case LISTENER_FIELD_ID:
                    if (field.a == 12) {
                        this.listener = new RegistrarListener();
                        this.listener.read(iprot);
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                default:
                    v8.l_2.a(iprot, field.a);
                    break;
            }
            iprot.g();
        }
        iprot.u();
    }

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("deregisterUserListener_args");
        oprot.K(struct);

        // A null listener is left out of the message rather than written as empty.
        if (this.listener != null) {
            oprot.x(listenerField);
            this.listener.write(oprot);
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
