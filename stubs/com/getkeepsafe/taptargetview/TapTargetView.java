// Stand-in for TapTargetView: an overlay over an activity or a dialog that dims it (black under
// light text, white under dark text), rings one target, which shows through, and shows its title
// and description. This is a stand-in: a tap on the target calls Listener.onTargetClick, a tap
// elsewhere on a cancelable target onTargetCancel.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TapTargetView extends View {

    /** By default a tap on the target or a cancel both dismiss the view. */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }
    }

    private final ViewGroup parent;
    private final TapTarget target;
    private final Listener listener;
    private final float density;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean dismissed;

    private TapTargetView(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        super(context);
        this.parent = parent;
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        density = context.getResources().getDisplayMetrics().density;
        int text = target.titleTextColor;
        boolean darkText = Color.red(text) * 299 + Color.green(text) * 587 + Color.blue(text) * 114 < 128000;
        // The dim colour comes from the title colour's brightness, where the real view fills an
        // outer circle in outerCircleColor. For example, a white title scores 255 × 1000 = 255000,
        // which is not under 128000, so the dim is black.
        dimPaint.setColor(darkText ? Color.WHITE : Color.BLACK);
        dimPaint.setAlpha(Math.round(255 * target.outerCircleAlpha));
        targetPaint.setColor(darkText ? Color.DKGRAY : Color.WHITE);
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(3 * density);
        if (target.drawShadow) {
            targetPaint.setShadowLayer(8 * density, 0, 2 * density, Color.argb(100, 0, 0, 0));
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        titlePaint.setColor(target.titleTextColor);
        titlePaint.setTextSize(20 * density);
        titlePaint.setFakeBoldText(true);
        descriptionPaint.setColor(target.descriptionTextColor);
        descriptionPaint.setTextSize(16 * density);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        return show(activity, (ViewGroup) activity.getWindow().getDecorView(), target, listener);
    }

    public static TapTargetView showFor(Dialog dialog, TapTarget target, Listener listener) {
        return show(dialog.getContext(), (ViewGroup) dialog.getWindow().getDecorView(), target, listener);
    }

    private static TapTargetView show(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(context, parent, target, listener);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Removes the overlay; tappedTarget tells whether the target itself was tapped. */
    public void dismiss(boolean tappedTarget) {
        if (!dismissed) {
            dismissed = true;
            // The overlay is removed at once, with no exit animation and no onTargetDismissed
            // call, both of which the real view makes.
            parent.removeView(this);
        }
    }

    /** The target's centre x, y and ring radius, in this view's coordinates. */
    private float[] targetCircle() {
        Rect bounds = target.screenBounds();
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        float radius = Math.max(target.targetRadiusDp * density,
                (float) Math.hypot(bounds.width(), bounds.height()) / 2f);
        return new float[]{bounds.exactCenterX() - origin[0], bounds.exactCenterY() - origin[1], radius};
    }

    /** Fills what the parent gives without asking for more, so a dialog keeps its size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(exactSize(widthMeasureSpec), exactSize(heightMeasureSpec));
    }

    private static int exactSize(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(measureSpec) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The target is drawn straight away, with no expand or pulse animation and no target icon,
        // unlike the real view.
        float[] circle = targetCircle();
        Path hole = new Path();
        hole.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
        canvas.save();
        canvas.clipPath(hole, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.restore();
        canvas.drawCircle(circle[0], circle[1], circle[2], targetPaint);

        int margin = Math.round(24 * density);
        int textWidth = Math.max(1, getWidth() - 2 * margin);
        StaticLayout title = new StaticLayout(target.title == null ? "" : target.title, titlePaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout description = new StaticLayout(target.description == null ? "" : target.description,
                descriptionPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int textHeight = title.getHeight() + margin / 3 + description.getHeight();
        // The text goes below the target when it fits there, above it otherwise.
        float top = circle[1] + circle[2] + margin;
        if (top + textHeight > getHeight()) {
            top = Math.max(0, circle[1] - circle[2] - margin - textHeight);
        }
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + margin / 3);
        description.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dismissed) {
            float[] circle = targetCircle();
            if (Math.hypot(event.getX() - circle[0], event.getY() - circle[1]) <= circle[2]) {
                listener.onTargetClick(this);
            } else if (target.cancelable) {
                // Every tap off the target counts as a cancel here, where the real view first
                // sends taps inside its outer circle to onOuterCircleClick.
                listener.onTargetCancel(this);
            }
        }
        return true;
    }
}
