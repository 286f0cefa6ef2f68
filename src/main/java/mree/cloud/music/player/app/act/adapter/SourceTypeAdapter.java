/*
 * Spinner adapter for SourceType values. ArrayAdapter builds or reuses each closed and drop-down
 * row, and bind then overwrites the row's text with the type's getDesc().
 */
package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mree.cloud.music.player.common.ref.SourceType;

/**
 * The account types of the add-account spinner, each row (a TextView layout) showing the type's
 * name.
 */
public class SourceTypeAdapter extends ArrayAdapter<SourceType> {

    public SourceTypeAdapter(Context context, int resource, List<SourceType> types) {
        super(context, resource, types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Needs the row layout's root to be a TextView, or the cast fails. Both getView and
     * getDropDownView pass through here, so the closed and open spinner show the same label.
     */
    private View bind(View row, int position) {
        ((TextView) row).setText(getItem(position).getDesc());
        return row;
    }
}
