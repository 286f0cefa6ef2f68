/*
 * Styles an inflated view from its own context's theme. applyStyle colours the root's background
 * through prepareLayout, then walks the tree and gives every TextView that is not a Button the
 * resolved title colour.
 */
package mree.cloud.music.player.app.util;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mree.play.from.cloudist.app.R;

/**
 * Applies the colours of the theme a view was inflated with.
 */
public class ViewHelper {

    /**
     * The layout's background and the text colour of every text view under it (buttons keep
     * theirs). Does nothing for a null view.
     */
    public static void applyStyle(View view) {
        if (view == null) {
            return;
        }
        prepareLayout(view);
        // The colour is resolved once against the root's context and passed down the whole tree.
        applyTextColor(view, ThemeUtils.resolveColor(view.getContext(), R.attr.titleTextDarkColor));
    }

    /**
     * The theme's main background on the layout (a card's own background on a card). Does
     * nothing for a null view.
     */
    public static void prepareLayout(View view) {
        if (view instanceof CardView) {
            // Keeps the card's rounded shape and shadow.
            ((CardView) view).setCardBackgroundColor(ThemeUtils.resolveColor(view.getContext(), R.attr.mainBackground));
        } else if (view != null) {
            view.setBackgroundColor(ThemeUtils.resolveColor(view.getContext(), R.attr.mainBackground));
        }
    }

    private static void applyTextColor(View view, int color) {
        // Buttons, and so check boxes and other Button subclasses, are skipped; a TextView is not
        // a ViewGroup, so the walk stops at it.
        if (view instanceof TextView && !(view instanceof Button)) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }
}
