package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.play.from.cloudist.app.R;

/**
 * Grid cells of accounts. Keeps the full list in sources next to the items shown, so a name
 * filter can show a part of it and clear/addAll(getSources()) brings all back.
 */
public class AccountAdapter extends ArrayAdapter<SourceInfo> {

    private final List<SourceInfo> sources = new ArrayList<>();
    private final int layoutRes;

    public AccountAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutRes = resource;
    }

    /**
     * Adds to the items shown and to the full list.
     */
    public void addSource(SourceInfo source) {
        sources.add(source);
        add(source);
    }

    public List<SourceInfo> getSources() {
        return sources;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ViewHelper.applyStyle(cell);
        SourceInfo source = getItem(position);
        ((TextView) cell.findViewById(R.id.tvTitle)).setText(source.getName());
        cell.findViewById(R.id.tvArtist).setVisibility(View.GONE);
        IconUtils.setSourceText((TextView) cell.findViewById(R.id.tvSource), source.getType());
        return cell;
    }

    /**
     * Accounts whose name holds the typed text, ignoring case, out of the full list.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<SourceInfo> found = new ArrayList<>();
                for (SourceInfo source : new ArrayList<>(sources)) {
                    if (!TextUtils.isEmpty(source.getName()) && source.getName().toLowerCase().contains(text)) {
                        found.add(source);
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
                clear();
                addAll((List<SourceInfo>) results.values);
            }
        };
    }
}
