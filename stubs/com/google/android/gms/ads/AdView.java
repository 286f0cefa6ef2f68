// Stand-in for Google Mobile Ads' AdView: a banner view for layouts. This is a stand-in: no ad is
// ever filled, so loadAd hides the banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad fills the request: the banner takes no room on screen. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on AdView before loadAd is called.");
        }
        // The banner is hidden at once, where the real AdView requests an ad over the network.
        setVisibility(GONE);
    }
}
