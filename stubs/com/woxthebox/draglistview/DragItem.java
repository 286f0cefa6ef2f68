// Stand-in for DragListView's DragItem: a custom look for the item being dragged. This is a
// stand-in: callers pass null only, which keeps the default, the dragged row itself.
package com.woxthebox.draglistview;

/**
 * This DragItem has no constructor arguments or methods, unlike the real one, which is built from
 * a context and a layout.
 */
public class DragItem {
}
