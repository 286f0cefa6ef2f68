// Stand-in for MaterialIconLib's MaterialDrawableBuilder: builds an icon drawable of one colour.
// This is a stand-in: the icon font is missing, so each icon is a plain solid shape of its own,
// drawn from a few polygons on a 24 by 24 grid.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public class MaterialDrawableBuilder {

    /** The icons the app names; each one a list of polygons (x, y pairs) on a 24 by 24 grid. */
    public enum IconValue {
        CHEVRON_RIGHT(new float[]{8, 6, 10, 4, 18, 12, 10, 20, 8, 18, 14, 12}),
        CHECK(new float[]{3, 13, 5, 11, 9, 15, 19, 5, 21, 7, 9, 19}),
        PLUS(new float[]{11, 4, 13, 4, 13, 11, 20, 11, 20, 13, 13, 13, 13, 20, 11, 20, 11, 13, 4, 13, 4, 11, 11, 11}),
        DOTS_VERTICAL(new float[]{10, 4, 14, 4, 14, 8, 10, 8}, new float[]{10, 10, 14, 10, 14, 14, 10, 14},
                new float[]{10, 16, 14, 16, 14, 20, 10, 20});

        private final float[][] polygons;

        IconValue(float[]... polygons) {
            this.polygons = polygons;
        }

        Path toPath() {
            Path path = new Path();
            for (float[] points : polygons) {
                path.moveTo(points[0], points[1]);
                for (int i = 2; i < points.length; i += 2) {
                    path.lineTo(points[i], points[i + 1]);
                }
                path.close();
            }
            return path;
        }
    }

    private static final int DEFAULT_SIZE_DP = 24;

    private final Context context;
    private IconValue icon;
    private int color = Color.BLACK;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        if (icon == null) {
            throw new IllegalStateException("Icon not set. You must call setIcon() before build().");
        }
        // The size is always 24 dp here, while the library's builder also lets callers set the
        // size.
        int size = Math.round(DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density);
        // The PathShape scales the 24 by 24 grid to the bounds and fills it in one colour, so no
        // icon style or alpha applies.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(icon.toPath(), 24, 24));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
