// Stand-in for Google Mobile Ads' AdListener: the ad callbacks, each doing nothing unless a
// subclass overrides it. This is a stand-in: no callback is ever made, as no ad ever loads.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here, where the real AdListener also has load, open and failure
 * callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
        // nothing to do by default
    }
}
