/*
 * Feeds a RecyclerView carousel from a list of songs. onCreateViewHolder inflates
 * layout_queue_item and keeps its cover ImageView in a ViewHolder. onBindViewHolder labels that
 * cover with the song's title and hands it to AlbumArtLoader. The list is held by reference, so
 * the owner must notify the adapter after changing it.
 */
package mree.cloud.music.player.app.act.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.common.model.SongInfo;
import mree.play.from.cloudist.app.R;

/**
 * The covers of the queued songs, one carousel item each, in the order given.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {

    /**
     * Positions index straight into this list, which stays the caller's object.
     */
    private final List<SongInfo> songs;

    public QueueAdapter(List<SongInfo> songs) {
        this.songs = songs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_queue_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SongInfo song = songs.get(position);
        // The title becomes the content description, since the cover image carries no text of its
        // own.
        holder.cover.setContentDescription(song.getTitle());
        AlbumArtLoader.load(holder.itemView.getContext(), song, holder.cover);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the view tree for every item.
            cover = (ImageView) itemView.findViewById(R.id.ivQueueCover);
        }
    }
}
