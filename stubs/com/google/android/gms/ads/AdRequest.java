// Stand-in for Google Mobile Ads' AdRequest: a request built by AdRequest.Builder. This is a
// stand-in: no ad network is reached, so every request goes unfilled.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * This Builder only builds, where the real one also takes keywords and test devices.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
