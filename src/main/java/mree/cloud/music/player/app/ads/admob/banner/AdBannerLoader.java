/*
 * Keeps one InterstitialAd for the whole process in a static field and loads banners into the
 * AdViews it is given. loadInterstitial creates the ad on its first call from the service's
 * context, attaches the listener last passed to setInterstitialListener, and requests an ad unless
 * one is already loaded. showInterstitial does nothing until that ad has loaded, so callers load
 * first and show later.
 */
package mree.cloud.music.player.app.ads.admob.banner;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.play.from.cloudist.app.R;

/**
 * Loads the screens' banners and the one interstitial shown before a new account signs in.
 */
public class AdBannerLoader {
    /**
     * Null until the first loadInterstitial, then reused for every later request.
     */
    private static InterstitialAd interstitial;
    private static AdListener interstitialListener;

    public static void load(Context context, AdView adView, String adUnitId) {
        // The unit id is set before loadAd, and every load builds a fresh AdRequest.
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The same as load.
     */
    public static void loadBanner(Context context, AdView adView, String adUnitId) {
        load(context, adView, adUnitId);
    }

    /**
     * Takes effect at the next loadInterstitial.
     */
    public static void setInterstitialListener(AdListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        if (interstitial == null) {
            Context context = CmpDeviceService.getContext();
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_id));
        }
        interstitial.setAdListener(interstitialListener);
        // No second request is made while a loaded ad is still waiting to be shown.
        if (!interstitial.isLoaded()) {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean isInterstitialLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }

    public static void showInterstitial() {
        if (isInterstitialLoaded()) {
            interstitial.show();
        }
    }
}
