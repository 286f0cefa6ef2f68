/*
 * Reads a row list that was fetched beforehand, on whatever thread runs the task. It reuses
 * AccountsLoadTask's send and toInt, so albums reach the handler in the same Bundle form as
 * accounts. Only album-level fields are filled in. A row without a source type is looked up as
 * SourceType.get(-1).
 */
package mree.cloud.music.player.app.task;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;

import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.SourceType;

/**
 * Turns each album row of SourceRepository.getAlbums into a SongInfo standing for the album
 * (album, artist, a cover and one song's path and source) and sends it to the handler, one
 * message each, under "AUDIO_INFO".
 */
public class AlbumsLoadTask implements Runnable {

    private final Handler handler;
    private final List<HashMap<String, String>> rows;

    public AlbumsLoadTask(Handler handler, List<HashMap<String, String>> rows) {
        this.handler = handler;
        this.rows = rows;
    }

    @Override
    public void run() {
        for (HashMap<String, String> row : rows) {
            // A new object for each row, since each one is handed off to the handler in its own
            // message.
            SongInfo album = new SongInfo();
            album.setAlbum(row.get(SourceRepository.KEY_ALBUM));
            album.setArtist(row.get(SourceRepository.KEY_ARTIST));
            album.setThumbnail(row.get(SourceRepository.KEY_THUMBNAIL));
            album.setPath(row.get(SourceRepository.KEY_PATH));
            album.setAccountId(row.get(SourceRepository.KEY_ACCOUNT_ID));
            album.setSourceType(SourceType.get(AccountsLoadTask.toInt(row.get(SourceRepository.KEY_SOURCE_TYPE))));
            AccountsLoadTask.send(handler, album);
        }
    }
}
