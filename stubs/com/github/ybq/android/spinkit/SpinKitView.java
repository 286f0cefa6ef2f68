// Stand-in for Android-SpinKit's SpinKitView: a loading spinner in layouts. This is a stand-in: a
// plain indeterminate ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        // SpinKit style and colour attributes are ignored here, where the real view draws an
        // animated sprite.
        super(context, attrs);
        setIndeterminate(true);
    }
}
