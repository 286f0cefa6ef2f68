/*
 * Shows an options dialog for one song, laid out like the playlist dialog: createBuilder makes the
 * builder and then calls onSetup to add three items. Each item runs its own method. Details opens
 * a read-only message dialog. Remove takes the song out of the running service's queue and asks
 * the now-playing screen to refresh. Add to playlist asks for a name and reports the repository's
 * answer in a toast.
 */
package mree.cloud.music.player.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mree.cloud.music.player.app.act.NowPlayingActivity;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.common.model.SongInfo;
import mree.play.from.cloudist.app.R;

/**
 * Options for one song of the queue: its details, taking it out of the queue, or adding it to a
 * playlist.
 */
public class SongOptionsDialog extends BaseDialog {
    private final SongInfo song;

    public SongOptionsDialog(Context context, SongInfo song) {
        super(new ContextThemeWrapper(context, ThemeUtils.getThemeResId()));
        this.song = song;
    }

    public AlertDialog.Builder createBuilder() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(song.getTitle());
        onSetup();
        return builder;
    }

    @Override
    void onSetup() {
        // The click handler goes by position, so this order must match the index checks below.
        String[] options = {context.getString(R.string.song_details), context.getString(R.string.song_remove_from_queue),
                context.getString(R.string.song_add_to_playlist)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    showDetails();
                } else if (which == 1) {
                    removeFromQueue();
                } else {
                    addToPlaylist();
                }
            }
        });
    }

    private void showDetails() {
        // The duration is in milliseconds and is shown as minutes:seconds with no hour part. For
        // example, 185000 ms is 185 s, which shows as "03:05", and 3725 s shows as "62:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(song.getDuration());
        // Null text fields, a null source type and a null status all become empty strings. The
        // last field is the path, or the file name when there is no path.
        String details = context.getString(R.string.song_details_text,
                text(song.getTitle()), text(song.getArtist()), text(song.getAlbum()),
                song.getSourceType() == null ? "" : song.getSourceType().getDesc(),
                song.getStatus() == null ? "" : song.getStatus().getDesc(),
                String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60),
                text(song.getPath() != null ? song.getPath() : song.getFileName()));
        new AlertDialog.Builder(context)
                .setTitle(R.string.song_details)
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void removeFromQueue() {
        // Nothing happens, and no message is shown, when no music service is available.
        MusicService musicService = CmpDeviceService.getMusicService();
        if (musicService != null) {
            musicService.getAudioList().removeSong(song.getId());
            // The refresh message goes out only when the handler is not null.
            Handler handler = NowPlayingActivity.getRefreshHandler();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Asks for a playlist name: a new name makes a new playlist, a name that exists adds to that
     * one. An empty name is refused.
     */
    private void addToPlaylist() {
        final EditText nameView = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.song_add_to_playlist)
                .setView(nameView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String name = nameView.getText().toString().trim();
                        // A blank name shows the error text and never reaches the repository.
                        // Otherwise the boolean from addToPlaylist picks the message: true gives
                        // "added" and false gives "exists", both filled in with the name.
                        String message = TextUtils.isEmpty(name) ? context.getString(R.string.playlist_name_error)
                                : context.getString(SourceRepository.addToPlaylist(name, song.getId())
                                ? R.string.playlist_song_added : R.string.playlist_song_exists, name);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Turns null into "" so the format arguments above never print "null".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
