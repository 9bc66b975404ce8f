package app.discovery;

import java.io.Serializable;

/**
 * Arguments of the getAvailableExplorers call.
 */
public final class GetAvailableExplorersArgs implements Serializable {

    public GetAvailableExplorersArgs() { }

    /**
     * This call has no fields; anything present is skipped until the end marker.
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
            v8.l_2.a(iprot, field.a);
            iprot.g();
        }
        iprot.u();
    }

    /**
     * Writes an empty args struct.
     */
    public void write(v8.i_2 oprot) throws x8.f_2 {
        v8.n_2 struct = new v8.n_2("getAvailableExplorers_args");
        oprot.K(struct);

        oprot.z();
        oprot.L();
    }

}
