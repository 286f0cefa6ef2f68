// Stand-in for TapTargetView's TapTargetSequence: shows tap targets one after another over an
// activity. This is a stand-in: each target is a TapTargetView; a tap on it moves to the next one,
// cancelling a cancelable one ends the sequence.
package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class TapTargetSequence {

    public interface Listener {
        /** A step ended with a tap on its target; isLast tells whether it was the last step. */
        void onSequenceStep(TapTarget lastTarget, boolean isLast);

        void onSequenceFinish();

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity activity;
    private final Queue<TapTarget> targets = new LinkedList<>();
    private Listener listener;
    private boolean active;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(List<TapTarget> targets) {
        this.targets.addAll(targets);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the first target; does nothing while the sequence is already running. */
    public void start() {
        if (!active) {
            active = true;
            showNext();
        }
    }

    private void showNext() {
        final TapTarget target = targets.poll();
        if (target == null) {
            active = false;
            if (listener != null) {
                listener.onSequenceFinish();
            }
            return;
        }
        TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                view.dismiss(true);
                if (listener != null) {
                    // The second argument says whether this was the last target, where the real
                    // sequence passes whether the target was clicked.
                    listener.onSequenceStep(target, targets.isEmpty());
                }
                showNext();
            }

            @Override
            public void onTargetCancel(TapTargetView view) {
                view.dismiss(false);
                active = false;
                if (listener != null) {
                    listener.onSequenceCanceled(target);
                }
            }
        });
    }
}
