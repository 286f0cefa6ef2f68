/*
 * Provides a base for scanning one folder of a cloud account in the background. A subclass
 * supplies scan, which walks the drive through the typed service, builds paths with join and
 * passes every file to addSong. addSong keeps only audio names and inserts them through
 * SourceRepository. run drives one scan and at most one retry after a token refresh, then writes
 * the scan status.
 */
package mree.cloud.music.player.app.scan;

import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import mree.cloud.music.player.api.exception.AuthException;
import mree.cloud.music.player.api.service.CloudService;
import mree.cloud.music.player.app.auth.TokenRefresher;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.task.BackgroundTask;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.audio.AudioStatus;

/**
 * Walks one folder of a cloud account and its subfolders through the drive's service and puts
 * every audio file in the Audio table as an ONLINE song of the account. A refused token is
 * refreshed once and the walk done again (songs are replaced by id). The account's scan status
 * is FINISHED or FAILED at the end.
 */
public abstract class ScanTask<S extends CloudService> extends BackgroundTask {
    /**
     * Matched against the lowercased name, so ".MP3" counts as ".mp3".
     */
    private static final String[] EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".oga", ".opus", ".wav", ".wma"};

    protected final SourceInfo source;
    protected final FolderInfo folder;
    protected final S service;

    protected ScanTask(SourceInfo source, FolderInfo folder, S service) {
        this.source = source;
        this.folder = folder;
        this.service = service;
    }

    /** Walks the folder, calling addSong for each file. */
    protected abstract void scan() throws IOException;

    @Override
    public void run() {
        // The status stays FINISHED unless an exception is caught below.
        ScanStatus status = ScanStatus.FINISHED;
        try {
            try {
                scan();
            } catch (AuthException e) {
                // Only one refresh and one retry are made. An AuthException from the second scan,
                // or any failure of the refresher, reaches the outer catch and gives FAILED.
                new TokenRefresher(source, service, null).run();
                scan();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Scan of " + folder.getPath() + " failed: " + e.getMessage());
            status = ScanStatus.FAILED;
        }
        // Runs after both success and caught failure. An Error, which is not an Exception, skips
        // it.
        SourceRepository.updateScanStatus(source.getId(), status);
    }

    /**
     * Stores the file as a song when its name has an audio extension.
     */
    protected void addSong(String id, String name, String path, String parentId) {
        // Locale.ROOT keeps the lowercasing the same whatever the device language is. For example,
        // "Song.MP3" becomes "song.mp3" and matches ".mp3".
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                SongInfo song = new SongInfo();
                song.setId(id);
                song.setAccountId(source.getId());
                song.setFileName(name);
                // Cuts the matched extension's length from the original name, keeping its case:
                // "Track 1.FLAC" gives "Track 1". The status is ONLINE and the account id comes
                // from the source.
                song.setTitle(name.substring(0, name.length() - extension.length()));
                song.setPath(path);
                song.setParentId(parentId);
                song.setSourceType(source.getType());
                song.setStatus(AudioStatus.ONLINE);
                SourceRepository.insertSong(song);
                // Stops after the first matching extension. A non-audio name falls through and
                // stores nothing.
                return;
            }
        }
    }

    /** A child's path under a parent path ("/" or "" being the root). */
    protected static String join(String parent, String name) {
        // A null parent counts as "". join("/", "a"), join("", "a") and join(null, "a") all give
        // "/a", and join("/x", "a") gives "/x/a".
        parent = parent == null ? "" : parent;
        return (parent.endsWith("/") ? parent : parent + "/") + name;
    }
}
