/*
 * Shows the play queue as rows that can be dragged to reorder, with a selection flag for each song
 * kept by song id. A tap passes the song to the listener. A long press flips that song's flag and
 * redraws. The adapter then messages NowPlayingActivity's visibility handler: 1 while anything is
 * selected, -1 once nothing is.
 */
package mree.cloud.music.player.app.act.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mree.cloud.music.player.app.act.NowPlayingActivity;
import mree.cloud.music.player.common.model.SongInfo;
import mree.play.from.cloudist.app.R;

/**
 * The queue rows of NowPlayingActivity. A tap plays the row's song, a long press selects or
 * unselects it and tells the activity to show the option bar (some selected) or the music
 * controller (none selected).
 */
public class PlaylistAdapter extends DragItemAdapter<SongInfo, PlaylistAdapter.ViewHolder> {

    /**
     * May be null, in which case a tap does nothing.
     */
    private final NowPlayingActivity.SongSelectListener listener;
    /**
     * The same grabHandleId and dragOnLongPress are passed to every ViewHolder for the library's
     * drag handling.
     */
    private final int layoutId;
    private final int grabHandleId;
    private final boolean dragOnLongPress;
    /**
     * Every song id of the list, in list order, mapped to whether it is selected.
     */
    private final Map<String, Boolean> selections = new LinkedHashMap<>();

    public PlaylistAdapter(List<SongInfo> list, NowPlayingActivity.SongSelectListener listener,
                           int layoutId, int grabHandleId, boolean dragOnLongPress) {
        this.listener = listener;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        // Every song starts unselected. Songs sharing an id share one entry and are selected
        // together.
        for (SongInfo song : list) {
            selections.put(song.getId(), false);
        }
        // The list is handed to the drag library, and rows read their songs from it.
        setItemList(list);
    }

    public Map<String, Boolean> getSelections() {
        return selections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder keeps the song so the click handlers know which row was touched.
        SongInfo song = getItemList().get(position);
        holder.song = song;
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // A song with no entry, one absent from the starting list, is drawn as unselected.
        Boolean selected = selections.get(song.getId());
        if (selected != null && selected) {
            holder.itemView.setBackgroundResource(R.drawable.adapter_selected_bckgrnd);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void toggleSelection(SongInfo song) {
        Boolean selected = selections.get(song.getId());
        // No entry or false becomes true, and true becomes false.
        selections.put(song.getId(), selected == null || !selected);
        // Redraws every row so the changed background shows.
        notifyDataSetChanged();
        // The handler is null when NowPlayingActivity is not running, and then no message is sent.
        Handler handler = NowPlayingActivity.getVisibilityHandler();
        if (handler != null) {
            // containsValue scans every entry, so 1 means at least one song is selected anywhere
            // in the list.
            handler.sendEmptyMessage(selections.containsValue(true) ? 1 : -1);
        }
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {
        final TextView title;
        final TextView artist;
        SongInfo song;

        ViewHolder(View itemView) {
            // The library starts drags from the grab handle view, or from a long press when
            // dragOnLongPress is set.
            super(itemView, grabHandleId, dragOnLongPress);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            artist = (TextView) itemView.findViewById(R.id.tvArtist);
        }

        @Override
        public void onItemClicked(View view) {
            // song is null until the first bind.
            if (song != null && listener != null) {
                listener.onSongSelected(song);
            }
        }

        @Override
        public boolean onItemLongClicked(View view) {
            if (song != null) {
                toggleSelection(song);
            }
            // Returning true consumes the long press.
            return true;
        }
    }
}
