package app.discovery;

import java.io.Serializable;

/**
 * The reply for a void call has no fields; read only skips whatever fields arrive until the end
 * marker.
 */
public final class VerifyConnectivityResult implements Serializable {
    public void read(v8.i_2 prot) throws u8.h_2 {
        prot.t();
        while (true) {
            byte fieldType = prot.f().a;
            if (fieldType == 0) {
                prot.u();
                return;
            } else {
                v8.l_2.a(prot, fieldType);
                prot.g();
            }
        }
    }

    /**
     * Writes an empty struct: begin, end-of-fields marker, end.
     */
    public void write(v8.i_2 prot) throws x8.f_2 {
        prot.K(new v8.n_2("verifyConnectivity_result"));
        prot.z();
        prot.L();
    }
}
