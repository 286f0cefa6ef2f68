/*
 * Fills a grid with one cell per account, showing the name and a label for the account type, and
 * filters the cells by account name.
 */
package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.play.from.cloudist.app.R;

/**
 * Grid cells of accounts.
 */
public class AccountAdapter extends NameFilterAdapter<SourceInfo> {

    public AccountAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addSource(SourceInfo source) {
        addItem(source);
    }

    public List<SourceInfo> getSources() {
        return getAll();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Grid cells are recycled, so a cell passed in is reused and only filled again.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        // The style is applied on every bind, so a recycled cell gets it again.
        ViewHelper.applyStyle(cell);
        SourceInfo source = getItem(position);
        ((TextView) cell.findViewById(R.id.tvTitle)).setText(source.getName());
        // Accounts have no artist, so the second text line is hidden.
        cell.findViewById(R.id.tvArtist).setVisibility(View.GONE);
        IconUtils.setSourceText((TextView) cell.findViewById(R.id.tvSource), source.getType());
        return cell;
    }

    @Override
    protected String nameOf(SourceInfo source) {
        return source.getName();
    }
}
