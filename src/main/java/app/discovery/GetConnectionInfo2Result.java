package app.discovery;

import java.io.Serializable;

/**
 * Result of the getConnectionInfo2 call.
 */
public final class GetConnectionInfo2Result implements Serializable {

    public GetConnectionInfo2Result() { }

    public ConnectionInfo success;
    public static final byte SUCCESS_FIELD_ID = 0;

    private static final v8.d_2 successField = new v8.d_2("success", (byte) 12, SUCCESS_FIELD_ID);

    /**
     * Only field 0 of type 12 creates a ConnectionInfo; otherwise success stays null.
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
            if (field.b == SUCCESS_FIELD_ID && field.a == 12) {
                this.success = new ConnectionInfo();
                this.success.read(iprot);
            } else {
                v8.l_2.a(iprot, field.a);
            }
            iprot.g();
        }
        iprot.u();
    }

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("getConnectionInfo2_result");
        oprot.K(struct);

        // A null success writes no field, and the reader gets null.
        if (this.success != null) {
            oprot.x(successField);
            this.success.write(oprot);
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
