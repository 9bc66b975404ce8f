package app.discovery;

import java.io.Serializable;

/**
 * Arguments for a call that takes no parameters; any incoming fields are skipped.
 */
public final class GetDevicesAndAllExplorerRoutesArgs implements Serializable {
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
     * Writes an empty argument struct, which the call still requires on the wire.
     */
    public void write(v8.i_2 prot) throws x8.f_2 {
        prot.K(new v8.n_2("getDevicesAndAllExplorerRoutes_args"));
        prot.z();
        prot.L();
    }
}
