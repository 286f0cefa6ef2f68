// Stand-in for Google Mobile Ads' AdListener: the ad callbacks, each doing nothing unless a
// subclass overrides it. This is a stand-in: the only callback ever made is onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
        // nothing to do by default
    }

    public void onAdFailedToLoad(int errorCode) {
        // nothing to do by default
    }
}
