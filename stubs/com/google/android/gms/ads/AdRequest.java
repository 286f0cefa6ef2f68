// Stand-in for Google Mobile Ads' AdRequest: a request built by AdRequest.Builder. This is a
// stand-in: no ad network is reached, so every request goes unfilled.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code an unfilled request reports to AdListener.onAdFailedToLoad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
