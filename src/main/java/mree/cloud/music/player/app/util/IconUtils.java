/*
 * Builds coloured Material icons from the service context. It also marks a source in a TextView,
 * either as a round badge with its initial or as its name in colour. Both source helpers take
 * their colour from getSourceColor, which also covers a null type.
 */
package mree.cloud.music.player.app.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.ref.SourceType;

/**
 * Icons in a colour, and the mark of a song's or folder's source.
 */
public class IconUtils {

    /**
     * The icon in the given colour. With sized true it gets 24dp bounds, as compound drawables
     * (TextView.setCompoundDrawables) need.
     */
    public static Drawable createIcon(MaterialDrawableBuilder.IconValue icon, int color, boolean sized) {
        Drawable drawable = MaterialDrawableBuilder.with(CmpDeviceService.getContext())
                .setIcon(icon)
                .setColor(color)
                .build();
        if (sized) {
            // 24dp in pixels, rounded, e.g. 48 by 48 at density 2.0; setCompoundDrawables draws a
            // drawable within the bounds it already has.
            int size = Math.round(24 * CmpDeviceService.getContext().getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /**
     * A round badge in the source's colour holding the first letter of its name.
     */
    public static void setSourceIcon(TextView view, SourceType type) {
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(getSourceColor(type));
        view.setBackground(badge);
        // The badge shows the first character of the description, or "?" for a null type, whose
        // content description is then null.
        view.setText(type == null ? "?" : type.getDesc().substring(0, 1));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setContentDescription(type == null ? null : type.getDesc());
    }

    /**
     * The source's name in its colour.
     */
    public static void setSourceText(TextView view, SourceType type) {
        view.setText(type == null ? "" : type.getDesc());
        view.setTextColor(getSourceColor(type));
    }

    /**
     * A null type gets grey; any type without its own case, such as LOCAL, gets the shared default
     * colour.
     */
    private static int getSourceColor(SourceType type) {
        if (type == null) {
            return Color.GRAY;
        }
        switch (type) {
            case ONEDRIVE:
                return 0xFF0078D4;
            case DROPBOX:
                return 0xFF3D9AE8;
            case GOOGLE_DRIVE:
                return 0xFF0F9D58;
            case YANDEX_DISK:
                return 0xFFE6A800;
            case BOX:
                return 0xFF8E44AD;
            case SPOTIFY:
                return 0xFF1DB954;
            default:
                return 0xFF607D8B;
        }
    }
}
