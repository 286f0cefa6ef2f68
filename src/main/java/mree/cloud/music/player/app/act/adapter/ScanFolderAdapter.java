/*
 * Shows folders as rows with a name, path, source icon and a round button that marks whether a
 * folder is set for offline use. The flag lives on each FolderInfo item, so tapping the button
 * changes the item itself and updates the button's icon and tint at once. The plus and check icons
 * are built once and shared by all instances through the static getters.
 */
package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.play.from.cloudist.app.R;

public class ScanFolderAdapter extends ArrayAdapter<FolderInfo> {

    /**
     * Created lazily by getPlusIcon and getCheckIcon and kept for the life of the class, so every
     * row shares the same two drawables.
     */
    private static Drawable plusIcon;
    private static Drawable checkIcon;

    /**
     * It passes the caller's context and resource 0; getView inflates its own rows.
     */
    public ScanFolderAdapter(Context context) {
        super(context, 0);
    }

    public static Drawable getPlusIcon() {
        if (plusIcon == null) {
            plusIcon = IconUtils.createIcon(MaterialDrawableBuilder.IconValue.PLUS, Color.WHITE, false);
        }
        return plusIcon;
    }


    public static Drawable getCheckIcon() {
        if (checkIcon == null) {
            checkIcon = IconUtils.createIcon(MaterialDrawableBuilder.IconValue.CHECK, Color.WHITE, false);
        }
        return checkIcon;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call instead of reusing convertView, so each bind starts
        // from a fresh layout.
        View row = inflater.inflate(R.layout.layout_scan_folder_row, parent, false);
        ViewHelper.applyStyle(row);
        final FolderInfo folder = getItem(position);
        final FloatingActionButton fab = row.findViewById(R.id.fabAddRemove);
        TextView tvFolderTitle = row.findViewById(R.id.tvFolderTitle);
        TextView tvPath = row.findViewById(R.id.tvPath);
        TextView tvSource = row.findViewById(R.id.tvSource);
        CardView cardView = row.findViewById(R.id.cardView);
        tvFolderTitle.setText(folder.getName());
        tvPath.setText(folder.getPath());
        IconUtils.setSourceIcon(tvSource, folder.getAccountType());
        // Offline folders get the highlight background, the check icon and a cyan tint; other
        // folders get the plus icon, the themed tint and a transparent background.
        if (folder.isOfflineState()) {
            row.setBackgroundResource(R.drawable.adapter_selected_bckgrnd);
            fab.setImageDrawable(getCheckIcon());
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.CYAN));
        } else {
            fab.setImageDrawable(getPlusIcon());
            fab.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getThemeColor(R.attr.playbackBackground)));
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        // Toggles the folder's offline state together with the button icon
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button and the item's flag change here; the row background keeps its
                // state until the row is bound again.
                if (folder.isOfflineState()) {
                    fab.setImageDrawable(getPlusIcon());
                    fab.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getThemeColor(R.attr.playbackBackground)));
                    folder.setOfflineState(false);
                } else {
                    fab.setImageDrawable(getCheckIcon());
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                    folder.setOfflineState(true);
                }


            }
        });
        return row;
    }
}
