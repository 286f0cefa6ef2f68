// Stand-in for Google Mobile Ads' InterstitialAd: a full-screen ad. This is a stand-in: no ad is
// ever filled, so it is never loaded and its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad ever arrives, so there is never one to show. */
    public boolean isLoaded() {
        // This always returns false, where the real one returns true after an ad loads.
        return false;
    }

    /** No ad network is reached: nothing loads. */
    public void loadAd(AdRequest request) {
        // Past this check nothing happens, and the listener is never called, where the real call
        // fetches an ad.
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
    }

    public void show() {
        Log.w("InterstitialAd", "No ad loaded for " + adUnitId + " in " + context.getPackageName());
    }
}
