package app.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of the getAvailableExplorers call.
 */
public final class GetAvailableExplorersResult implements Serializable {

    public GetAvailableExplorersResult() { }

    public List<String> success;
    public static final byte SUCCESS_FIELD_ID = 0;

    private static final v8.d_2 successField = new v8.d_2("success", (byte) 15, SUCCESS_FIELD_ID);

    /**
     * Only field 0 of type 15 fills success; any other field is skipped, and the list stays null.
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
            if (field.b == SUCCESS_FIELD_ID && field.a == 15) {
                v8.f_2 list = iprot.k();
                // A list header with count 0 gives an empty list, unlike an absent field, which
                // gives null.
                success = new ArrayList<String>(list.b);
                for (int i = 0; i < list.b; i++) {
                    String _elem5;
                    _elem5 = iprot.s();
                    success.add(_elem5);
                }
                iprot.l();
            } else {
                v8.l_2.a(iprot, field.a);
            }
            iprot.g();
        }
        iprot.u();
    }

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("getAvailableExplorers_result");
        oprot.K(struct);

        // A null list writes no success field, so the reader gets null rather than an empty list.
        if (this.success != null) {
            oprot.x(successField);
            {
                // Element type 11 marks the entries as strings; the count comes from the list's
                // current size.
                oprot.D(new v8.f_2((byte) 11, this.success.size()));
                for (String _iter6 : this.success) {
                    oprot.J(_iter6);
                }
                oprot.E();
            }
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
