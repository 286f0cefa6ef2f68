// Stand-in for MaterialIconLib's MaterialIconView: an icon view for layouts. This is a stand-in: a
// plain ImageView; the layout gives it its picture (android:src).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {
    /**
     * Reads no materialIcon attributes, unlike the library's view.
     */
    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
