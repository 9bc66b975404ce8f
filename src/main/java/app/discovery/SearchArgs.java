package app.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of the search call.
 */
public final class SearchArgs implements Serializable {

    public SearchArgs() { }

    public SearchArgs(
            ServiceInfo sd,
            List<String> explorerIds) {
        this();
        this.sd = sd;
        this.explorerIds = explorerIds;
    }

    public ServiceInfo sd;
    public static final byte SD_FIELD_ID = 1;
    public List<String> explorerIds;
    public static final byte EXPLORERIDS_FIELD_ID = 2;

    private static final v8.d_2 sdField = new v8.d_2("sd", (byte) 12, SD_FIELD_ID);
    private static final v8.d_2 explorerIdsField = new v8.d_2("explorerIds", (byte) 15, EXPLORERIDS_FIELD_ID);

    /**
     * sd needs type 12 and explorerIds type 15. Fields with a mismatched type or an unknown id are
     * skipped, leaving null.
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
                        // The capacity and the loop bound come from the list header's count; a
                        // count of 0 gives an empty list.
                        this.explorerIds = new ArrayList<String>(list.b);
                        for (int i = 0; i < list.b; i++) {
                            String _elem4;
                            _elem4 = iprot.s();
                            this.explorerIds.add(_elem4);
                        }
                        iprot.l();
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
        v8.n_2 struct = new v8.n_2("search_args");
        oprot.K(struct);

        // Null fields are left out of the message, so absent and null mean the same to a reader.
        if (this.sd != null) {
            oprot.x(sdField);
            this.sd.write(oprot);
            oprot.y();
        }
        if (this.explorerIds != null) {
            oprot.x(explorerIdsField);
            {
                // Declares string elements and the current size; changing the list during this
                // loop would break the count.
                oprot.D(new v8.f_2((byte) 11, this.explorerIds.size()));
                for (String _iter5 : this.explorerIds) {
                    oprot.J(_iter5);
                }
                oprot.E();
            }
            oprot.y();
        }
        oprot.z();
        oprot.L();
    }

}
