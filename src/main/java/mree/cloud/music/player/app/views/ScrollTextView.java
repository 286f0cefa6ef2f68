/*
 * A TextView that starts to scroll only after startScroll() is called; the constructors add
 * nothing to TextView's own.
 */
package mree.cloud.music.player.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text scrolls sideways (marquee) when it is too long to fit.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts the marquee; it repeats until the view goes away.
     */
    public void startScroll() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        // Lets the line run wider than the view, so there is text to scroll.
        setHorizontallyScrolling(true);
        // A marquee only runs in a selected (or focused) view.
        setSelected(true);
    }
}
