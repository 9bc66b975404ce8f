package app.discovery;

import java.io.Serializable;

/**
 * Result of the search call.
 */
public final class SearchResult implements Serializable {

    public SearchResult() {
    }

    /**
     * This result has no fields; every field read is skipped until the end marker.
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
     * Writes an empty result struct: begin, stop, end.
     */
    public void write(v8.i_2 oprot) throws x8.f_2 {
        v8.n_2 struct = new v8.n_2("search_result");
        oprot.K(struct);

        oprot.z();
        oprot.L();
    }

}
