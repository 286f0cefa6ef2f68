/*
 * An ArrayAdapter whose items can be narrowed by name. Every added item also goes into a private
 * full list. The Filter builds its matches from that full list, never from what is currently
 * shown, so successive searches do not narrow each other. Subclasses only say which text each item
 * is matched on.
 */
package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the full list next to the items shown, so a name filter can show a part of it and
 * clear/addAll(getAll()) brings all back.
 */
public abstract class NameFilterAdapter<T> extends ArrayAdapter<T> {

    /**
     * Holds every item ever added, in order, whatever the filter currently shows.
     */
    private final List<T> all = new ArrayList<>();
    protected final int layoutRes;

    public NameFilterAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutRes = resource;
    }

    /**
     * The text the filter looks in.
     */
    protected abstract String nameOf(T item);

    /**
     * Adds to the items shown and to the full list.
     */
    protected void addItem(T item) {
        // Added to both lists, so the item is kept even while a filter hides it.
        all.add(item);
        add(item);
    }

    protected List<T> getAll() {
        return all;
    }

    /**
     * Items whose name holds the typed text, ignoring case, out of the full list.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint matches like an empty one, so every item with a name matches.
                // Items whose name is null or empty never match, not even an empty filter.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<T> found = new ArrayList<>();
                // Matching runs on the Filter's worker thread, so it walks a copy of the full
                // list.
                for (T item : new ArrayList<>(all)) {
                    String name = nameOf(item);
                    if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread and replaces the shown items with the
                // matches, in full-list order.
                clear();
                addAll((List<T>) results.values);
            }
        };
    }
}
