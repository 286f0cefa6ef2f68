/*
 * Backs a list of playlists with one row each and keeps two collections: the full list in
 * playlists and the items the ArrayAdapter currently shows. add and addPlaylist append to both,
 * while addAll and the filter change only the shown items, so each filter run searches the full
 * list. getView binds each row with the name, a song count from SourceRepository, a Spotify badge,
 * an offline marker and an options button that opens PlaylistOptionsDialog. Row highlighting comes
 * from a SparseBooleanArray of selected positions; the setters change it and then refresh the
 * list.
 */
package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.dialog.PlaylistOptionsDialog;
import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.PlaylistInfo;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.audio.PlaylistType;
import mree.play.from.cloudist.app.R;

public class PlaylistAdapter2 extends ArrayAdapter<PlaylistInfo> implements Filterable {

    /**
     * Full, unfiltered list; it grows only through add or addPlaylist and is never cleared here,
     * so it is what every filter run searches.
     */
    private List<PlaylistInfo> playlists;
    /**
     * Last list published by the filter; a null result is replaced by an empty list.
     */
    private List<PlaylistInfo> filteredPlaylists;
    private Context context;
    private int layoutRes;
    /**
     * Reassigned on every getView call, so it holds the card of the row bound most recently.
     */
    private CardView cardView;
    /**
     * Keys are list positions, and only selected positions are stored, because setSelected deletes
     * a key instead of storing false.
     */
    private SparseBooleanArray selection;

    public PlaylistAdapter2(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.layoutRes = resource;
        playlists = new ArrayList<PlaylistInfo>();
        selection = new SparseBooleanArray();
    }

    /**
     * Adds to both the shown items and the full list, so the playlist can come back in later
     * filter results.
     */
    public void addPlaylist(PlaylistInfo playlist) {
        super.add(playlist);
        playlists.add(playlist);
    }

    /**
     * Forwards only to the superclass, so items added this way are shown but not kept in
     * playlists; publishResults relies on this to refill the view without adding to the full list.
     */
    @Override
    public void addAll(Collection<? extends PlaylistInfo> collection) {
        super.addAll(collection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row;
        // Reuses a recycled row when the list offers one and inflates layoutRes only when it does
        // not.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutRes, parent, false);
        } else {
            row = convertView;
        }
        ViewHelper.applyStyle(row);
        // A failure while binding is printed and swallowed, and the reused row keeps whatever it
        // showed, but the selection background below is still applied.
        try {
            final PlaylistInfo playlist = getItem(position);
            ImageView ivAlbum = (ImageView) row.findViewById(R.id.ivAlbum);
            TextView tvSource = (TextView) row.findViewById(R.id.tvSource);
            TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            TextView tvCount = (TextView) row.findViewById(R.id.tvCount);
            TextView tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            ImageButton opsButton = (ImageButton) row.findViewById(R.id.opsButton);
            cardView = (CardView) row.findViewById(R.id.cardView);
            if(playlist.getName() != null)
                tvTitle.setText(playlist.getName());
            // The count is read from the repository on each bind and is not cached on the item.
            tvCount.setText("Total: " + SourceRepository.getPlaylistSongCount(playlist.getId()));
            if (playlist.getType() != null && playlist.getType() == PlaylistType.SPOTIFY) {
                IconUtils.setSourceIcon(tvSource, SourceType.SPOTIFY);
                tvSource.setVisibility(View.VISIBLE);
            } else {
                tvSource.setVisibility(View.GONE);
            }
            // Only status 1 shows the marker; INVISIBLE keeps the marker's space so rows stay
            // aligned.
            if(playlist.getOfflineStatus() == 1)
                tvStatus.setVisibility(View.VISIBLE);
            else
                tvStatus.setVisibility(View.INVISIBLE);
            opsButton.setImageDrawable(MaterialDrawableBuilder.with(this.context).setColor(ThemeUtils.getThemeColor(R.attr.titleTextDarkColor))
                    .setIcon(MaterialDrawableBuilder.IconValue.DOTS_VERTICAL)
                    .build());
            opsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is passed so the dialog can act on this list, and the dialog
                    // receives the built AlertDialog before show so it holds a reference to it.
                    PlaylistOptionsDialog optionsDialog = new PlaylistOptionsDialog(context, PlaylistAdapter2.this, playlist);
                    AlertDialog alert = optionsDialog.createBuilder().create();
                    optionsDialog.setDialog(alert);
                    alert.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions missing from selection read as false, so they get a transparent background.
        if (selection.get(position)) {
            row.setBackgroundResource(R.drawable.adapter_selected_bckgrnd);
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        return row;
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    @Override
    public void add(PlaylistInfo object) {
        addPlaylist(object);
    }

    /**
     * Calling this twice for position 3 first stores 3 and then deletes it.
     */
    public void toggleSelection(int position) {
        setSelected(position, !selection.get(position));
    }

    public void clearSelection() {
        // Replaces the array rather than clearing it, so an array obtained earlier from
        // getSelectedPositions keeps the old selection.
        selection = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void setSelected(int pos, boolean value) {
        if (value) {
            selection.put(pos, value);
        } else {
            selection.delete(pos);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live array, so later setSelected calls show up in it.
     */
    public SparseBooleanArray getSelectedPositions() {
        return selection;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                filteredPlaylists = (ArrayList<PlaylistInfo>) results.values;
                if (filteredPlaylists == null)
                    filteredPlaylists = new ArrayList<>();
                addAll(filteredPlaylists);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<PlaylistInfo> matches = new ArrayList<PlaylistInfo>();

                // Case-insensitive match on the playlist name, always against the full list
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < playlists.size(); i++) {
                    String name = playlists.get(i).getName();

                    if (TextUtils.isEmpty(name) == false && name.toLowerCase().contains(constraint.toString())) {

                        matches.add(playlists.get(i));
                    }
                }
                filterResults.count = matches.size();
                filterResults.values = matches;
                Log.e("VALUES", filterResults.values.toString());
                return filterResults;
            }
        };
    }
}
