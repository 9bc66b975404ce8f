package app.discovery;

import java.io.Serializable;

/**
 * Result of the getAppId call.
 */
public final class GetAppIdResult implements Serializable {

    public GetAppIdResult() { }

    public String appId;
    public static final byte SUCCESS_FIELD_ID = 0;

    private static final v8.d_2 successField = new v8.d_2("success", (byte) 11, SUCCESS_FIELD_ID);

    /**
     * Reads fields until a type-0 field marks the end. Only field 0 with type 11, a string, fills
     * appId; any other field, or field 0 with another type, is skipped, so appId stays null.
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
            if (field.b == SUCCESS_FIELD_ID && field.a == 11) {
                appId = iprot.s();
            } else {
                v8.l_2.a(iprot, field.a);
            }
            iprot.g();
        }
        iprot.u();
    }

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("getAppId_result");
        oprot.K(struct);

        // A null appId writes no success field, so a reader of this struct sees appId as null.
        if (this.appId != null) {
            oprot.x(successField);
            oprot.J(this.appId);
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
