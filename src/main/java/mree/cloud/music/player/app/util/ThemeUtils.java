package mree.cloud.music.player.app.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.play.from.cloudist.app.R;

/**
 * The app's themes and the colours their attributes resolve to. Each group of names the callers
 * use leads to one implementation.
 */
public class ThemeUtils {

    /**
     * The app's main theme.
     */
    public static int getThemeId() {
        return getThemeResId(false);
    }

    public static int getThemeResId() {
        return getThemeId();
    }

    public static int getDefaultThemeResId() {
        return getThemeId();
    }

    /**
     * The dark variant when variant is true (the playback screens), else the main theme.
     */
    public static int getThemeResId(boolean variant) {
        return variant ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    public static int getVariantThemeId(boolean variant) {
        return getThemeResId(variant);
    }

    /**
     * The colour attr resolves to in the theme of context; grey when the theme lacks it.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0xFF808080;
        }
        // A colour state list resolves to its resource: take its default colour.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static int getThemeColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    /**
     * The colour attr resolves to in the app's main theme.
     */
    public static int getAttrColor(int attr) {
        return resolveColor(new ContextThemeWrapper(CmpDeviceService.getContext(), getThemeId()), attr);
    }

    public static int getThemeColor(int attr) {
        return getAttrColor(attr);
    }

    public static int getColor(int attr) {
        return getAttrColor(attr);
    }
}
