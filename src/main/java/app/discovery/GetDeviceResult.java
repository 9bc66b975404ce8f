package app.discovery;

import java.io.Serializable;

/**
 * Reply wrapper for getDevice; field id 0 holds the returned device when present.
 */
public final class GetDeviceResult implements Serializable {
    private static final v8.d_2 successField = new v8.d_2("success", (byte) 12, (short) 0);
    public DeviceInfo success;

    public void read(v8.i_2 prot) throws u8.h_2 {
        prot.t();
        while (true) {
            // Reading stops at a field of type 0, the end-of-struct marker.
            v8.d_2 field = prot.f();
            if (field.a != 0) {
                switch (field.b) {
                    case 0:
                        // A field 0 with a type other than struct (12) is skipped rather than
                        // read, so success stays null.
                        if (field.a != 12) {
                            v8.l_2.a(prot, field.a);
                            break;
                        } else {
                            this.success = new DeviceInfo();
                            this.success.read(prot);
                            break;
                        }
                    default:
                        // Unknown field ids are skipped, letting newer peers add fields without
                        // breaking this reader.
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
        prot.K(new v8.n_2("getDevice_result"));
        // A null success writes no field, which the client reports as an unknown result.
        if (this.success != null) {
            prot.x(successField);
            this.success.write(prot);
            prot.y();
        }
        prot.z();
        prot.L();
    }
}
