package app.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Arguments for {@link ServiceFilterHandler#addServiceFilter}.
 */
public final class AddServiceFilterArgs implements Serializable {

    /**
     * Has only read, since this struct is received by ServiceFilterProcessor and never sent from
     * here.
     */
    public AddServiceFilterArgs() { }

    public Map<String,String> filter;
    public static final byte FILTER_FIELD_ID = 1;
    public RegistrarListener callback;
    public static final byte CALLBACK_FIELD_ID = 2;

    private static final v8.d_2 filterField = new v8.d_2("filter", (byte) 13, FILTER_FIELD_ID);
    private static final v8.d_2 callbackField = new v8.d_2("callback", (byte) 12, CALLBACK_FIELD_ID);

    /**
     * filter is read from field 1 of type 13, a map, and callback from field 2 of type 12. Either
     * one missing leaves that field null for addServiceFilter.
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
                case FILTER_FIELD_ID:
                    if (field.a == 13) {
                        v8.g_2 map = iprot.m();
                        // The capacity is twice the entry count from the header, which keeps the
                        // default HashMap from resizing: 3 entries give 6 slots.
                        this.filter = new HashMap<String,String>(2*map.c);
                        for (int i = 0; i < map.c; i++) {
                            String _key6;
                            String _val7;
                            _key6 = iprot.s();
                            _val7 = iprot.s();
                            // A repeated key overwrites the earlier value, so the last pair read
                            // wins.
                            this.filter.put(_key6, _val7);
                        }
                        iprot.n();
                    } else {
                        v8.l_2.a(iprot, field.a);
                    }
                    break;
                case CALLBACK_FIELD_ID:
                    if (field.a == 12) {
                        this.callback = new RegistrarListener();
                        this.callback.read(iprot);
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
}
