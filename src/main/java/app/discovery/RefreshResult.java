package app.discovery;

import java.io.Serializable;

/**
 * Result of the refresh call; the processor only writes it, so it has no read.
 */
public final class RefreshResult implements Serializable {

    public RefreshResult() {
    }

    public boolean success;
    public static final byte SUCCESS_FIELD_ID = 0;
    /**
     * Must be set before write, or the success field, even when true, is left out of the reply.
     */
    boolean[] isSet = new boolean[1];

    private static final v8.d_2 successField = new v8.d_2("success", (byte) 2, SUCCESS_FIELD_ID);

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("refresh_result");
        oprot.K(struct);

        if (this.isSet[0]) {
            oprot.x(successField);
            oprot.v(this.success);
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }
}
