/*
 * Runs a local audio scan on its own thread. run() marks the source STARTED and collects its scan
 * folders, or the external storage directory when there are none. It then walks each tree
 * depth-first through scan(), and for every file whose name ends in a listed extension it builds a
 * SongInfo with readSong() and inserts it at once. Tags come from MediaMetadataRetriever, with the
 * file name as the fallback title, and the source ends FINISHED or FAILED.
 */
package mree.cloud.music.player.app.task.scan;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.audio.AudioStatus;

/**
 * Puts the audio files under the local source's scan folders (ids are absolute paths), or under
 * the device storage when it has none, in the Audio table as its songs, on its own thread.
 */
public class LocalScanTask extends Thread {
    /**
     * Matched against the lower-cased end of the file name, so "Track.MP3" counts but
     * "track.mp3.part" does not; every entry begins with a dot, which readSong relies on when it
     * cuts the extension off the title.
     */
    private static final String[] EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".oga", ".opus", ".wav", ".wma", ".3gp", ".mid"};
    private final SourceInfo source;

    // The context is the caller's; files and tags need none.
    public LocalScanTask(Context context, SourceInfo source) {
        this.source = source;
    }

    @Override
    public void run() {
        // PlayerSettingActivity passes null while no local source has been added.
        if (source == null) {
            return;
        }
        SourceRepository.updateScanStatus(source.getId(), ScanStatus.STARTED);
        List<File> roots = new ArrayList<>();
        // Scan folder ids are absolute paths, so each one becomes a root directly; a path that is
        // not a directory yields no songs unless its own name ends in an audio extension.
        for (FolderInfo folder : CmpDeviceService.getDatabase().getScanFolders(source.getId())) {
            roots.add(new File(folder.getId()));
        }
        if (roots.isEmpty()) {
            roots.add(Environment.getExternalStorageDirectory());
        }
        // A RuntimeException from any root also stops the roots after it; songs inserted before it
        // stay in the table, and the status becomes FAILED instead of FINISHED.
        ScanStatus status = ScanStatus.FINISHED;
        try {
            for (File root : roots) {
                scan(root);
            }
        } catch (RuntimeException e) {
            status = ScanStatus.FAILED;
        }
        SourceRepository.updateScanStatus(source.getId(), status);
    }

    private void scan(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null for a directory that cannot be read, which is skipped rather
            // than failing the whole scan.
            if (children != null) {
                for (File child : children) {
                    scan(child);
                }
            }
        } else if (isAudio(file.getName())) {
            SourceRepository.insertSong(readSong(file));
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private SongInfo readSong(File file) {
        SongInfo song = new SongInfo();
        song.setId(file.getAbsolutePath());
        song.setAccountId(source.getId());
        song.setFileName(file.getName());
        song.setPath(file.getAbsolutePath());
        song.setParentId(file.getParent());
        song.setSourceType(SourceType.LOCAL);
        song.setStatus(AudioStatus.OFFLINE);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            song.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            song.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            song.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            // The duration is a string of milliseconds; a value Long.parseLong rejects throws
            // NumberFormatException, caught below, so the title, artist and album already set are
            // kept.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                song.setDuration(Long.parseLong(duration));
            }
        } catch (RuntimeException e) {
            // An unreadable file keeps the song without tags.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing was opened.
            }
        }
        // Falls back to the file name without its extension, e.g. "My.Song.flac" gives "My.Song";
        // isAudio guarantees a dot, so lastIndexOf never returns -1 here.
        if (song.getTitle() == null || song.getTitle().isEmpty()) {
            String name = file.getName();
            song.setTitle(name.substring(0, name.lastIndexOf('.')));
        }
        return song;
    }
}
