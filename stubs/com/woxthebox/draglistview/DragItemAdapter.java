// Stand-in for DragListView's DragItemAdapter: a RecyclerView adapter over a list of items that a
// DragListView reorders by dragging. This is a stand-in: the list moves with the dragged row and
// rows start a drag from their grab handle.
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> itemList;

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /** Removes the item at the position; a position outside the list is ignored (null back). */
    public T removeItem(int position) {
        if (itemList == null || position < 0 || position >= itemList.size()) {
            return null;
        }
        T item = itemList.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    /** Moves an item while it is dragged: the rows between shift by one. */
    void moveItem(int fromPosition, int toPosition) {
        itemList.add(toPosition, itemList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    /**
     * A row with a grab handle (the view with handleResId, or the whole row when there is none):
     * touching the handle starts the drag (the one caller passes dragOnLongPress false).
     * A tap on the row calls onItemClicked, a long press onItemLongClicked.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public final View grabView;

        /**
         * dragOnLongPress is ignored: a touch-down on the handle always starts the drag, where the
         * real holder starts it with a long press when the flag is true.
         */
        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            grabView = handle != null ? handle : itemView;
            grabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        startDrag();
                    }
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClicked(view);
                }
            });
        }

        private void startDrag() {
            ViewParent parent = itemView.getParent();
            while (parent != null && !(parent instanceof DragListView)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                ((DragListView) parent).startDrag(this);
            }
        }

        public abstract void onItemClicked(View view);

        public abstract boolean onItemLongClicked(View view);
    }
}
