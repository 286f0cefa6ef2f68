/*
 * Maps the app's two theme styles to resource ids and resolves colour attributes. resolveColor
 * reads an attribute from a context's theme, and getThemeColor does the same against the main
 * theme wrapped around the service context, whatever theme the current screen uses.
 */
package mree.cloud.music.player.app.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.play.from.cloudist.app.R;

/**
 * The app's themes and the colours their attributes resolve to.
 */
public class ThemeUtils {

    /**
     * The app's main theme.
     */
    public static int getThemeResId() {
        return getThemeResId(false);
    }

    /**
     * The dark variant when variant is true (the playback screens), else the main theme.
     */
    public static int getThemeResId(boolean variant) {
        return variant ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    /**
     * The colour attr resolves to in the theme of context; grey when the theme lacks it.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value, and resourceId is
        // non-zero when that value came from a resource.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0xFF808080;
        }
        // A colour state list resolves to its resource: take its default colour.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * The colour attr resolves to in the app's main theme.
     */
    public static int getThemeColor(int attr) {
        // A new wrapper on every call, so the result never depends on an activity's theme.
        return resolveColor(new ContextThemeWrapper(CmpDeviceService.getContext(), getThemeResId()), attr);
    }
}
