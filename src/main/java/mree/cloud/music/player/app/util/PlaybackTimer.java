/*
 * Counts down against SystemClock.elapsedRealtime with one Runnable reposted on a main-looper
 * Handler. stopTime is the target moment, remaining is what pause() saved, and running and paused
 * track the state. start, resume and the constructor all go through run(), which clears any
 * pending tick before posting a new one.
 */
package mree.cloud.music.player.app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper that can be paused and resumed. onTick gets the milliseconds
 * left every interval, onFinish runs once when none are left.
 */
public abstract class PlaybackTimer {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private long remaining;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Each tick waits min(interval, left), so the last wait ends right at stopTime: 2500
            // ms with a 1000 ms interval gives onTick(1500), onTick(500), then onFinish.
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    /**
     * With runAtStart the countdown starts at once; otherwise it waits for start().
     */
    public PlaybackTimer(long millisInFuture, long interval, boolean runAtStart) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.remaining = millisInFuture;
        if (runAtStart) {
            start();
        }
    }

    /**
     * Counts down from the full length again; a running countdown starts over.
     */
    public PlaybackTimer start() {
        run(millisInFuture);
        return this;
    }

    /**
     * Stops the countdown and keeps what is left for resume().
     */
    public void pause() {
        if (running) {
            // Clamped at 0, so a pause taken after the stop time resumes into an immediate finish.
            remaining = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            handler.removeCallbacks(tick);
            running = false;
        }
        // Set even when nothing was running, so resume() after pausing an unstarted timer counts
        // down the full length.
        paused = true;
    }

    /**
     * Goes on from where pause() stopped.
     */
    public void resume() {
        if (paused) {
            run(remaining);
        }
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    private void run(long millis) {
        handler.removeCallbacks(tick);
        paused = false;
        running = true;
        remaining = millis;
        stopTime = SystemClock.elapsedRealtime() + millis;
        // The first tick is posted, not called here, so onTick never runs inside the constructor;
        // a length of 0 posts with no delay and finishes at once.
        handler.postDelayed(tick, Math.max(0, Math.min(interval, millis)));
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
