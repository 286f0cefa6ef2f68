/*
 * Fills a grid with one cell per album, showing the album, the artist, a label for the account
 * type and the cover art. The cells can be filtered by album name through NameFilterAdapter.
 */
package mree.cloud.music.player.app.act.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SongInfo;
import mree.play.from.cloudist.app.R;

/**
 * Grid cells of albums, each a SongInfo standing for one album and artist.
 */
public class AlbumAdapter extends NameFilterAdapter<SongInfo> {

    public AlbumAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addSong(SongInfo song) {
        addItem(song);
    }

    public List<SongInfo> getSongs() {
        return getAll();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled cell is reused; its views are filled again below.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ViewHelper.applyStyle(cell);
        SongInfo album = getItem(position);
        ((TextView) cell.findViewById(R.id.tvTitle)).setText(album.getAlbum());
        ((TextView) cell.findViewById(R.id.tvArtist)).setText(album.getArtist());
        // The label comes from the account type the album's song came from.
        IconUtils.setSourceText((TextView) cell.findViewById(R.id.tvSource), album.getSourceType());
        // The art is requested on each bind, and the recycled ImageView receives the new album's
        // image.
        AlbumArtLoader.load(getContext(), album, (ImageView) cell.findViewById(R.id.ivAlbum));
        return cell;
    }

    @Override
    protected String nameOf(SongInfo song) {
        return song.getAlbum();
    }
}
