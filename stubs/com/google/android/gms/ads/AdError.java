// Stand-in for the ad service: an error it reports.
package com.google.android.gms.ads;

public class AdError {
    /**
     * The real AdError also carries a message and a domain.
     */
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
