/*
 * Builds the item list of an options dialog for one playlist, and carries out the picked item.
 * createBuilder makes the builder and then calls onSetup, which needs that builder to exist. The
 * middle item's label follows the playlist's current offline status. Each action writes the
 * playlist through SourceRepository and then updates the adapter, so the list on screen and the
 * stored data change together.
 */
package mree.cloud.music.player.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import mree.cloud.music.player.app.act.adapter.PlaylistAdapter2;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.common.model.PlaylistInfo;
import mree.play.from.cloudist.app.R;

/**
 * Rename, keep offline (or not) and delete for one playlist; each stores the change and updates the
 * adapter's list.
 */
public class PlaylistOptionsDialog extends BaseDialog {
    private final PlaylistAdapter2 adapter;
    private final PlaylistInfo playlist;

    public PlaylistOptionsDialog(Context context, PlaylistAdapter2 adapter, PlaylistInfo playlist) {
        // The context is wrapped with the theme id from ThemeUtils before it reaches the base
        // class, so builders made from it use that theme.
        super(new ContextThemeWrapper(context, ThemeUtils.getThemeResId()));
        this.adapter = adapter;
        this.playlist = playlist;
    }

    public AlertDialog.Builder createBuilder() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(playlist.getName());
        // onSetup adds the items to the builder field, so it must run after the assignment above.
        onSetup();
        return builder;
    }

    @Override
    void onSetup() {
        // The click handler goes by position, so this order must match it. A status of 1 shows the
        // "online" label, and any other value shows the "offline" label.
        String[] options = {context.getString(R.string.playlist_rename),
                context.getString(playlist.getOfflineStatus() == 1 ? R.string.playlist_online : R.string.playlist_offline),
                context.getString(R.string.playlist_delete)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    rename();
                } else if (which == 1) {
                    // Flips the status: 1 becomes 0, and any other value, such as 0 or 2, becomes
                    // 1. The label shown next time flips with it.
                    playlist.setOfflineStatus(playlist.getOfflineStatus() == 1 ? 0 : 1);
                    SourceRepository.updatePlaylist(playlist);
                    adapter.notifyDataSetChanged();
                } else {
                    // Deletes by id in the repository first. The same object is then taken out of
                    // the list from getPlaylists and also passed to adapter.remove.
                    SourceRepository.deletePlaylist(playlist.getId());
                    adapter.getPlaylists().remove(playlist);
                    adapter.remove(playlist);
                }
            }
        });
    }

    /**
     * Opens a second dialog whose text field starts with the current name. Nothing changes on
     * Cancel.
     */
    private void rename() {
        final EditText nameView = new EditText(context);
        nameView.setText(playlist.getName());
        new AlertDialog.Builder(context)
                .setTitle(R.string.playlist_rename)
                .setView(nameView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The name is trimmed before the check, so "  Road  " is stored as "Road".
                        // A blank entry such as "   " trims to "" and leaves the playlist as it
                        // was.
                        String name = nameView.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            playlist.setName(name);
                            SourceRepository.updatePlaylist(playlist);
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
