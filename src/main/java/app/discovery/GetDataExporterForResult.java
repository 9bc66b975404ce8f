package app.discovery;

import java.io.Serializable;

/**
 * Reply wrapper holding a RegistrarListener in field id 0; same read and write rules as the
 * getDevice reply.
 */
public final class GetDataExporterForResult implements Serializable {
    private static final v8.d_2 successField = new v8.d_2("success", (byte) 12, (short) 0);
    public RegistrarListener success;

    public void read(v8.i_2 prot) throws u8.h_2 {
        prot.t();
        while (true) {
            v8.d_2 field = prot.f();
            if (field.a != 0) {
                switch (field.b) {
                    case 0:
                        // Only a struct-typed field 0 fills success; any other type is skipped and
                        // leaves it null.
                        if (field.a != 12) {
                            v8.l_2.a(prot, field.a);
                            break;
                        } else {
                            this.success = new RegistrarListener();
                            this.success.read(prot);
                            break;
                        }
                    default:
                        v8.l_2.a(prot, field.a);
                        break;
                }
                prot.g();
            } else {
                prot.u();
                return;
            }
        }
    }

    public void write(v8.i_2 prot) throws u8.h_2 {
        prot.K(new v8.n_2("getDataExporterFor_result"));
        // Omitted entirely when null, so a reader sees no value field.
        if (this.success != null) {
            prot.x(successField);
            this.success.write(prot);
            prot.y();
        }
        prot.z();
        prot.L();
    }
}
