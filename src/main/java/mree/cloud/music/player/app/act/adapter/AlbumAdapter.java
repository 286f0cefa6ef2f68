package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SongInfo;
import mree.play.from.cloudist.app.R;

/**
 * Grid cells of albums, each a SongInfo standing for one album and artist. Keeps the full list in
 * songs next to the items shown, so a name filter can show a part of it and
 * clear/addAll(getSongs()) brings all back.
 */
public class AlbumAdapter extends ArrayAdapter<SongInfo> {

    private final List<SongInfo> songs = new ArrayList<>();
    private final int layoutRes;

    public AlbumAdapter(Context context, int resource) {
        super(context, resource);
        this.layoutRes = resource;
    }

    /**
     * Adds to the items shown and to the full list.
     */
    public void addSong(SongInfo song) {
        songs.add(song);
        add(song);
    }

    public List<SongInfo> getSongs() {
        return songs;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ViewHelper.applyStyle(cell);
        SongInfo album = getItem(position);
        ((TextView) cell.findViewById(R.id.tvTitle)).setText(album.getAlbum());
        ((TextView) cell.findViewById(R.id.tvArtist)).setText(album.getArtist());
        IconUtils.setSourceText((TextView) cell.findViewById(R.id.tvSource), album.getSourceType());
        AlbumArtLoader.load(getContext(), album, (ImageView) cell.findViewById(R.id.ivAlbum));
        return cell;
    }

    /**
     * Albums whose name holds the typed text, ignoring case, out of the full list.
     */
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<SongInfo> found = new ArrayList<>();
                for (SongInfo song : new ArrayList<>(songs)) {
                    if (!TextUtils.isEmpty(song.getAlbum()) && song.getAlbum().toLowerCase().contains(text)) {
                        found.add(song);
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
                addAll((List<SongInfo>) results.values);
            }
        };
    }
}
