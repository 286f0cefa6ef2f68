// Stand-in for AudioWidget: a small player floating over other apps. This is a stand-in: a
// WindowManager overlay holding the album cover (a bubble that can be dragged about) and, when
// expanded, previous / play-pause / next / playlist buttons with text labels, each calling the
// OnControlsClickListener.
package com.cleveroad.audiowidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AudioWidget {

    public enum State {
        COLLAPSED, EXPANDED, REMOVED
    }

    public interface OnControlsClickListener {
        /** @return false to let the widget collapse afterwards */
        boolean onPlaylistClicked();

        void onPlaylistLongClicked();

        void onPreviousClicked();

        void onPreviousLongClicked();

        /** @return true when the listener handled the click; false lets the button switch between play and pause itself */
        boolean onPlayPauseClicked();

        void onPlayPauseLongClicked();

        void onNextClicked();

        void onNextLongClicked();

        /** A tap on the cover of the expanded widget (a tap on the collapsed one expands it). */
        void onAlbumClicked();

        void onAlbumLongClicked();
    }

    public interface OnWidgetStateChangedListener {
        void onWidgetStateChanged(@NonNull State state);

        /** The cover's centre on screen after the user dragged the widget. */
        void onWidgetPositionChanged(int cx, int cy);
    }

    public static class Builder {
        private final Context context;
        private int lightColor = Color.WHITE;
        private int darkColor = Color.DKGRAY;
        private int shadowColor = Color.GRAY;
        private int expandWidgetColor = Color.DKGRAY;
        private Drawable defaultAlbumDrawable;
        private Drawable playDrawable;
        private Drawable pauseDrawable;
        private Drawable prevTrackDrawable;
        private Drawable nextTrackDrawable;
        private Drawable playlistDrawable;

        public Builder(Context context) {
            this.context = context;
        }

        /** The cover bubble's background. */
        public Builder lightColor(int color) {
            lightColor = color;
            return this;
        }

        /** The play/pause button's background. */
        public Builder darkColor(int color) {
            darkColor = color;
            return this;
        }

        /** The outline of the expanded widget. */
        public Builder shadowColor(int color) {
            shadowColor = color;
            return this;
        }

        /** The expanded widget's background. */
        public Builder expandWidgetColor(int color) {
            expandWidgetColor = color;
            return this;
        }

        public Builder defaultAlbumDrawable(Drawable drawable) {
            defaultAlbumDrawable = drawable;
            return this;
        }

        public Builder playDrawable(Drawable drawable) {
            playDrawable = drawable;
            return this;
        }

        public Builder pauseDrawable(Drawable drawable) {
            pauseDrawable = drawable;
            return this;
        }

        public Builder prevTrackDrawale(Drawable drawable) {
            prevTrackDrawable = drawable;
            return this;
        }

        public Builder nextTrackDrawable(Drawable drawable) {
            nextTrackDrawable = drawable;
            return this;
        }

        public Builder playlistDrawable(Drawable drawable) {
            playlistDrawable = drawable;
            return this;
        }

        public AudioWidget build() {
            return new AudioWidget(this);
        }
    }

    public final class Controller {
        public void start() {
            showPlaying(true);
        }

        public void pause() {
            showPlaying(false);
        }

        /** Null puts the default cover back. */
        public void albumCover(@Nullable Drawable cover) {
            album.setImageDrawable(cover != null ? cover : builder.defaultAlbumDrawable);
        }

        public void albumCoverBitmap(@Nullable Bitmap cover) {
            albumCover(cover != null ? new BitmapDrawable(builder.context.getResources(), cover) : null);
        }

        public void onControlsClickListener(@Nullable OnControlsClickListener listener) {
            controlsListener = listener;
        }

        public void onWidgetStateChangedListener(@Nullable OnWidgetStateChangedListener listener) {
            stateListener = listener;
        }
    }

    private final Builder builder;
    private final Controller controller = new Controller();
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final LinearLayout root;
    private final ImageView album;
    private final LinearLayout panel;
    private final TextView playPause;
    private final int bubbleSize;
    private OnControlsClickListener controlsListener;
    private OnWidgetStateChangedListener stateListener;
    private State state = State.REMOVED;
    private boolean playing;

    private AudioWidget(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        bubbleSize = Math.round(56 * density);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setCornerRadius(bubbleSize / 2f);
        rootBackground.setColor(builder.expandWidgetColor);
        rootBackground.setStroke(Math.max(1, Math.round(density)), builder.shadowColor);
        root.setBackground(rootBackground);

        album = new ImageView(context);
        album.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(builder.lightColor);
        album.setBackground(bubble);
        album.setImageDrawable(builder.defaultAlbumDrawable);
        root.addView(album, new LinearLayout.LayoutParams(bubbleSize, bubbleSize));

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        int textColor = contrastColor(builder.expandWidgetColor);
        // The controls here are plain text views with a text label under an icon, whereas the
        // library's expanded widget draws its controls as icons alone.
        panel.addView(button(context, "Prev", builder.prevTrackDrawable, textColor, Control.PREVIOUS));
        playPause = button(context, "Play", builder.playDrawable, textColor, Control.PLAY_PAUSE);
        GradientDrawable playBackground = new GradientDrawable();
        playBackground.setCornerRadius(8 * density);
        playBackground.setColor(builder.darkColor);
        playPause.setBackground(playBackground);
        panel.addView(playPause);
        panel.addView(button(context, "Next", builder.nextTrackDrawable, textColor, Control.NEXT));
        panel.addView(button(context, "List", builder.playlistDrawable, textColor, Control.PLAYLIST));
        panel.setVisibility(View.GONE);
        root.addView(panel);

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state == State.COLLAPSED) {
                    expand();
                } else if (controlsListener != null) {
                    controlsListener.onAlbumClicked();
                }
            }
        });
        album.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (controlsListener != null) {
                    controlsListener.onAlbumLongClicked();
                }
                return true;
            }
        });
        // This drag only moves the window. The library's widget also shows a removal target while
        // the bubble is dragged, and it hides itself when dropped there.
        album.setOnTouchListener(new DragListener(ViewConfiguration.get(context).getScaledTouchSlop()));
    }

    public Controller controller() {
        return controller;
    }

    /** Adds the widget, collapsed, with the cover's centre at (cx, cy) on screen. */
    public void show(int cx, int cy) {
        if (isShown()) {
            return;
        }
        params.x = cx - bubbleSize / 2;
        params.y = cy - bubbleSize / 2;
        panel.setVisibility(View.GONE);
        windowManager.addView(root, params);
        changeState(State.COLLAPSED);
    }

    public void hide() {
        if (isShown()) {
            windowManager.removeView(root);
            changeState(State.REMOVED);
        }
    }

    public void expand() {
        if (state == State.COLLAPSED) {
            // The panel appears and disappears at once in this stub, unlike the library, which
            // animates expanding and collapsing.
            panel.setVisibility(View.VISIBLE);
            changeState(State.EXPANDED);
        }
    }

    public void collapse() {
        if (state == State.EXPANDED) {
            panel.setVisibility(View.GONE);
            changeState(State.COLLAPSED);
        }
    }

    public boolean isShown() {
        return state != State.REMOVED;
    }

    private void changeState(State newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onWidgetStateChanged(newState);
        }
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        playPause.setText(playing ? "Pause" : "Play");
        setIcon(playPause, playing ? builder.pauseDrawable : builder.playDrawable);
    }

    private enum Control {
        PREVIOUS, PLAY_PAUSE, NEXT, PLAYLIST
    }

    private TextView button(Context context, String label, Drawable icon, int textColor, final Control control) {
        TextView button = new TextView(context);
        int padding = bubbleSize / 8;
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setText(label);
        button.setTextColor(textColor);
        setIcon(button, icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlsListener == null) {
                    return;
                }
                switch (control) {
                    case PREVIOUS:
                        controlsListener.onPreviousClicked();
                        break;
                    case PLAY_PAUSE:
                        if (!controlsListener.onPlayPauseClicked()) {
                            showPlaying(!playing);
                        }
                        break;
                    case NEXT:
                        controlsListener.onNextClicked();
                        break;
                    case PLAYLIST:
                        if (!controlsListener.onPlaylistClicked()) {
                            collapse();
                        }
                        break;
                }
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (controlsListener == null) {
                    return false;
                }
                switch (control) {
                    case PREVIOUS:
                        controlsListener.onPreviousLongClicked();
                        break;
                    case PLAY_PAUSE:
                        controlsListener.onPlayPauseLongClicked();
                        break;
                    case NEXT:
                        controlsListener.onNextLongClicked();
                        break;
                    case PLAYLIST:
                        controlsListener.onPlaylistLongClicked();
                        break;
                }
                return true;
            }
        });
        return button;
    }

    /** The icon above the label, a little under half the bubble's size. */
    private void setIcon(TextView button, Drawable icon) {
        if (icon != null) {
            int size = bubbleSize * 3 / 7;
            icon.setBounds(0, 0, size, size);
        }
        button.setCompoundDrawables(null, icon, null, null);
    }

    private static int contrastColor(int background) {
        int brightness = (299 * Color.red(background) + 587 * Color.green(background) + 114 * Color.blue(background)) / 1000;
        return brightness > 150 ? Color.BLACK : Color.WHITE;
    }

    /** Moves the window with the finger once it has gone past the touch slop. */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop;
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        DragListener(int touchSlop) {
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        view.cancelLongPress();
                        view.setPressed(false);
                    }
                    if (dragging) {
                        params.x = startX + Math.round(dx);
                        params.y = startY + Math.round(dy);
                        windowManager.updateViewLayout(root, params);
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        dragging = false;
                        if (stateListener != null) {
                            stateListener.onWidgetPositionChanged(params.x + bubbleSize / 2, params.y + bubbleSize / 2);
                        }
                        return true;
                    }
                    return false;
                default:
                    dragging = false;
                    return false;
            }
        }
    }
}
