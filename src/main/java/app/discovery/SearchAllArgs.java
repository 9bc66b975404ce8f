package app.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of the searchAll call.
 */
public final class SearchAllArgs implements Serializable {

    public SearchAllArgs() { }

    /**
     * Only accountOnly has a presence flag; sd and explorerIds count as present when they are
     * non-null.
     */
    public SearchAllArgs(
            ServiceInfo sd,
            List<String> explorerIds,
            boolean accountOnly) {
        this();
        this.sd = sd;
        this.explorerIds = explorerIds;
        this.accountOnly = accountOnly;
        isSet[0] = true;
    }

    public ServiceInfo sd;
    public static final byte SD_FIELD_ID = 1;
    public List<String> explorerIds;
    public static final byte EXPLORERIDS_FIELD_ID = 2;
    public boolean accountOnly;
    public static final byte ACCOUNTONLY_FIELD_ID = 3;

    /**
     * isSet[0] tracks accountOnly. write ignores it and always sends the boolean.
     */
    private boolean[] isSet = new boolean[1];

    private static final v8.d_2 sdField = new v8.d_2("sd", (byte) 12, SD_FIELD_ID);
    private static final v8.d_2 explorerIdsField = new v8.d_2("explorerIds", (byte) 15, EXPLORERIDS_FIELD_ID);
    private static final v8.d_2 accountOnlyField = new v8.d_2("accountOnly", (byte) 2, ACCOUNTONLY_FIELD_ID);

    /**
     * Each field is kept only when both its id and its wire type match: 12 struct, 15 list, 2
     * bool. A mismatch is skipped and leaves the Java default, null or false.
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
            switch (field.b)
            {
                case SD_FIELD_ID:
                    if (field.a == 12) {
                        this.sd = new ServiceInfo();
                        this.sd.read(iprot);
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                case EXPLORERIDS_FIELD_ID:
                    if (field.a == 15) {
                        v8.f_2 list = iprot.k();
                        // list.b is the element count from the header, used as the initial
                        // capacity and as the loop bound. A count of 0 gives an empty list, not
                        // null.
                        this.explorerIds = new ArrayList<String>(list.b);
                        for (int i = 0; i < list.b; i++) {
                            String _elem2;
                            _elem2 = iprot.s();
                            this.explorerIds.add(_elem2);
                        }
                        iprot.l();
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                case ACCOUNTONLY_FIELD_ID:
                    if (field.a == 2) {
                        this.accountOnly = iprot.c();
                        isSet[0] = true;
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                default:
                    v8.l_2.a(iprot, field.a);
                    break;
            }
            iprot.g();
        }
        iprot.u();
    }

    public void write(v8.i_2 oprot) throws u8.h_2 {
        v8.n_2 struct = new v8.n_2("searchAll_args");
        oprot.K(struct);

        if (this.sd != null) {
            oprot.x(sdField);
            this.sd.write(oprot);
            oprot.y();
        }
        if (this.explorerIds != null) {
            oprot.x(explorerIdsField);
            {
                // The list header declares element type 11, string, with the current size, so it
                // must be written after explorerIds has stopped changing.
                oprot.D(new v8.f_2((byte) 11, this.explorerIds.size()));
                for (String _iter3 : this.explorerIds) {
                    oprot.J(_iter3);
                }
                oprot.E();
            }
            oprot.y();
        }
        // accountOnly is written even when it is false and was never set, so a reader cannot tell
        // "false" from "absent".
        oprot.x(accountOnlyField);
        oprot.v(this.accountOnly);
        oprot.y();
        oprot.z();
        oprot.L();
    }

}
