// Stand-in for MaterialIconLib's MaterialMenuInflater: inflates a menu with its icons in one
// colour. This is a stand-in: it inflates the menu as usual (the activity's own inflater, so the
// app: attributes of AppCompat menus apply) and tints the icons the menu items carry.
package net.steamcrafted.materialiconlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MaterialMenuInflater {
    private final Context context;
    private Integer defaultColor;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        this.defaultColor = color;
        return this;
    }

    /**
     * The materialIcon attributes of menu items are not read here, unlike the library, which
     * builds item icons from them.
     */
    public void inflate(int menuRes, Menu menu) {
        MenuInflater inflater = context instanceof Activity
                ? ((Activity) context).getMenuInflater() : new MenuInflater(context);
        inflater.inflate(menuRes, menu);
        if (defaultColor != null) {
            tint(menu);
        }
    }

    private void tint(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
            if (item.hasSubMenu()) {
                tint(item.getSubMenu());
            }
        }
    }
}
