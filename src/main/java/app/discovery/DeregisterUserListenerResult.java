package app.discovery;

import java.io.Serializable;

/**
 * Result of the deregisterUserListener call.
 */
public final class DeregisterUserListenerResult implements Serializable {

    public DeregisterUserListenerResult() { }

    /**
     * This result carries no fields; every field read is skipped up to the end marker.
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
     * Writes an empty result struct, which the processor sends as the reply to
     * deregisterUserListener.
     */
    public void write(v8.i_2 oprot) throws x8.f_2 {
        v8.n_2 struct = new v8.n_2("deregisterUserListener_result");
        oprot.K(struct);

        oprot.z();
        oprot.L();
    }

}
