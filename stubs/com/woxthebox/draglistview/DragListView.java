// Stand-in for DragListView: a list whose rows are reordered by dragging. This is a stand-in: a
// FrameLayout holding a RecyclerView, dragging done by the RecyclerView's ItemTouchHelper; the
// listener hears where a drag started and, once the row is dropped, where it ended.
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DragListView extends FrameLayout {

    /** Told where a drag starts and, after the drop, the row's first and last positions. */
    public abstract static class DragListListenerAdapter {
        public abstract void onItemDragStarted(int position);

        public abstract void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;
    private final ItemTouchHelper itemTouchHelper;
    private DragItemAdapter<?, ?> adapter;
    private DragListListenerAdapter dragListListener;
    private boolean canDragHorizontally = true;
    private boolean dragging;
    private int dragStartPosition = RecyclerView.NO_POSITION;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(recyclerView);
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDragListListener(DragListListenerAdapter listener) {
        dragListListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    /** The list always scrolls: the one caller turns scrolling on. */
    public void setScrollingEnabled(boolean scrollingEnabled) {
    }

    /** The row itself is dragged: the one caller passes null. */
    public void setCustomDragItem(DragItem dragItem) {
    }

    void startDrag(DragItemAdapter.ViewHolder holder) {
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            itemTouchHelper.startDrag(holder);
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (canDragHorizontally) {
                dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start from the rows' grab handles (DragItemAdapter.ViewHolder).
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Every move is allowed, where the real list can ask a DragListCallback whether a row
            // may be dragged or dropped at a position.
            adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            throw new IllegalStateException("Rows are not swiped: no swipe direction is allowed");
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                dragging = true;
                dragStartPosition = viewHolder.getAdapterPosition();
                if (dragListListener != null) {
                    dragListListener.onItemDragStarted(dragStartPosition);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragging) {
                dragging = false;
                if (dragListListener != null) {
                    dragListListener.onItemDragEnded(dragStartPosition, viewHolder.getAdapterPosition());
                }
            }
        }
    }
}
