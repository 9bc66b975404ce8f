package app.discovery;

import java.io.Serializable;

/**
 * Arguments of the getConnectionInfo2 call.
 */
public final class GetConnectionInfo2Args implements Serializable {

    public GetConnectionInfo2Args() { }

    public GetConnectionInfo2Args(
            String uuid) {
        this();
        this.uuid = uuid;
    }

    public String uuid;
    public static final byte UUID_FIELD_ID = 1;

    private static final v8.d_2 uuidField = new v8.d_2("uuid", (byte) 11, UUID_FIELD_ID);

    /**
     * uuid is set only from field 1 of type 11, a string. A different type is skipped and leaves
     * uuid null.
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
                case UUID_FIELD_ID:
                    if (field.a == 11) {
                        this.uuid = iprot.s();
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
        v8.n_2 struct = new v8.n_2("getConnectionInfo2_args");
        oprot.K(struct);

        // A null uuid is left out of the message, so the reader keeps null.
        if (this.uuid != null) {
            oprot.x(uuidField);
            oprot.J(this.uuid);
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
