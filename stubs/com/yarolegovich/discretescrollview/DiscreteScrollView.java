// Stand-in for DiscreteScrollView: a RecyclerView that rests on one item at a time, centred, and
// tells its listeners which item that is. This is a stand-in: a LinearLayoutManager with a
// PagerSnapHelper; padding of half the free room lets the first and last items reach the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        /** Called once the list comes to rest on a new centred item. */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private final CentringLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private ScaleTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int offscreenItems;
    private int currentPosition = NO_POSITION;
    private int targetPosition;

    /**
     * With only a Context constructor, this stub cannot be inflated from XML, unlike the real
     * view.
     */
    public DiscreteScrollView(Context context) {
        super(context);
        layoutManager = new CentringLayoutManager(context);
        // setLayoutManager is not overridden, so a caller can swap this manager out, where the
        // real view throws on any manager but its own.
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    /** The time the list takes to move by one item when scrolled by code. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    /** How many items beyond each visible edge are laid out ahead of time. */
    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public void removeOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    /** Jumps to the item and centres it. */
    @Override
    public void scrollToPosition(int position) {
        targetPosition = position;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        final int padding = Math.max(0, (layoutManager.size(this) - layoutManager.size(getChildAt(0))) / 2);
        final boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        if (padding != (horizontal ? getPaddingLeft() : getPaddingTop())) {
            // Padding changes wait for this layout pass to end; the centred item is kept.
            post(new Runnable() {
                @Override
                public void run() {
                    if (horizontal) {
                        // The padding on the scroll axis is overwritten with half the free room,
                        // where the real view centres items in its layout manager. For example, a
                        // 1080-wide view with 800-wide items gets 140 on each side.
                        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                    } else {
                        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
                    }
                    layoutManager.scrollToPositionWithOffset(
                            currentPosition != NO_POSITION ? currentPosition : targetPosition, 0);
                }
            });
            return;
        }
        applyItemTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private void updateCurrentItem() {
        View centred = snapHelper.findSnapView(layoutManager);
        if (centred == null) {
            return;
        }
        int position = getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            ViewHolder holder = getChildViewHolder(centred);
            for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(itemChangedListeners)) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float centre = layoutManager.size(this) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = layoutManager.start(child) + layoutManager.size(child) / 2f;
            itemTransformer.transformItem(child, (childCentre - centre) / Math.max(1, layoutManager.size(child)));
        }
    }

    private class CentringLayoutManager extends LinearLayoutManager {
        CentringLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        int size(View view) {
            return getOrientation() == HORIZONTAL ? view.getWidth() : view.getHeight();
        }

        int start(View view) {
            return getOrientation() == HORIZONTAL ? view.getLeft() : view.getTop();
        }

        int itemSize() {
            return getChildCount() > 0 ? size(getChildAt(0)) : 0;
        }

        @Override
        protected int getExtraLayoutSpace(State state) {
            return offscreenItems * itemSize();
        }

        /** Scrolls until the item is centred, taking transitionTimeMillis per item passed. */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            targetPosition = position;
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                }

                @Override
                protected int calculateTimeForScrolling(int dx) {
                    double perPixel = transitionTimeMillis / (double) Math.max(1, itemSize());
                    return Math.max(1, (int) Math.ceil(Math.abs(dx) * perPixel));
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
