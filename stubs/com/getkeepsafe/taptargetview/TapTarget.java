// Stand-in for TapTargetView's TapTarget: what one tutorial step points at (a view or a screen
// rectangle) with its title, description and look. This is a stand-in: TapTargetView draws it.
package com.getkeepsafe.taptargetview;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

public class TapTarget {
    final CharSequence title;
    final CharSequence description;
    private final View view;
    private final Rect bounds;
    float outerCircleAlpha = 0.96f;
    int targetRadiusDp = 44;
    int titleTextColor = Color.WHITE;
    int descriptionTextColor = Color.WHITE;
    boolean drawShadow;
    boolean cancelable = true;
    private int id = -1;

    private TapTarget(View view, Rect bounds, CharSequence title, CharSequence description) {
        this.view = view;
        this.bounds = bounds;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, null, title, description);
    }

    /** bounds: in screen coordinates. */
    public static TapTarget forBounds(Rect bounds, CharSequence title, CharSequence description) {
        return new TapTarget(null, bounds, title, description);
    }

    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget targetRadius(int radiusDp) {
        targetRadiusDp = radiusDp;
        return this;
    }

    public TapTarget titleTextColorInt(int color) {
        titleTextColor = color;
        return this;
    }

    public TapTarget descriptionTextColorInt(int color) {
        descriptionTextColor = color;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public int id() {
        return id;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The target's rectangle on screen: the view's current place, or the given bounds. */
    Rect screenBounds() {
        if (view == null) {
            return new Rect(bounds);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
