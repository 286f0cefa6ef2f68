/*
 * Static helpers run SQL on the app's SQLite database for the Accounts, Audio, Playlists,
 * PlaylistAudio and Folders tables. Rows are mapped to SourceInfo, SongInfo, PlaylistInfo and
 * FolderInfo, or to string maps. Every call fetches its handle through getDatabase, which reopens
 * a closed one, and every cursor is closed in a finally block. Enum columns hold integer codes
 * that the ref types' get methods turn back into values, with -1 passed for SQL NULL. The folder
 * methods are instance methods; all the others are static.
 */
package mree.cloud.music.player.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.PlaylistInfo;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.audio.AudioStatus;
import mree.cloud.music.player.common.ref.audio.PlaylistType;
import mree.cloud.music.player.common.ref.auth.SourceState;

/**
 * Reads and writes accounts, songs, playlists and scan folders in the tables CacheUtil creates.
 */
public class SourceRepository {
    public static String tag = "DATABASE";

    // Keys of the rows getSources returns (the Accounts columns).
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_STATE = "State";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_SCANNED = "Scanned";
    public static final String KEY_SCAN_STATUS = "ScannedStatus";
    // Keys of the rows getAlbums returns.
    public static final String KEY_ALBUM = "Album";
    public static final String KEY_ARTIST = "Artist";
    public static final String KEY_THUMBNAIL = "Thumbnail";
    public static final String KEY_PATH = "path";
    public static final String KEY_ACCOUNT_ID = "acc_id";
    public static final String KEY_SOURCE_TYPE = "SourceType";

    /**
     * The shared database; CacheUtil closes it after each statement, so a closed one is reopened
     * through the helper.
     */
    public static SQLiteDatabase getDatabase() {
        // The helper's handle may be null before first use or closed since, and either case opens
        // a writable one.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (db == null || !db.isOpen()) {
            db = DatabaseHelper.getHelper().getWritableDatabase();
        }
        return db;
    }

    /**
     * Stores a new account and returns its row id, or -1 when its name is already used for its
     * type.
     */
    public static long insert(SourceInfo source) {
        ContentValues cv = new ContentValues();
        cv.put("USER_ID", source.getUserId());
        cv.put("name", source.getName());
        cv.put("Type", source.getType().getCode());
        // The state, token, expiry and scan columns go through the same helper as in updateSource,
        // so new and saved accounts store them identically.
        putSourceValues(cv, source);
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is refused, which is
        // where the -1 for a repeated name comes from.
        return getDatabase().insert("Accounts", null, cv);
    }

    /**
     * Saves state, tokens, expiry and scan state of an account by its id.
     */
    public static void updateSource(SourceInfo source) {
        ContentValues cv = new ContentValues();
        putSourceValues(cv, source);
        // Name, type and user id stay as stored. An unknown id updates no row.
        getDatabase().update("Accounts", cv, "_id = ?", new String[]{source.getId()});
    }

    private static void putSourceValues(ContentValues cv, SourceInfo source) {
        // A null enum is stored as SQL NULL, and code() reads it back as -1.
        cv.put("State", source.getState() == null ? null : source.getState().getCode());
        cv.put("Access", source.getAccessToken());
        cv.put("Refresh", source.getRefreshToken());
        cv.put("Expire", source.getExpire());
        cv.put("Scanned", source.getScannedSong());
        cv.put("ScannedStatus", source.getScanStatus() == null ? null : source.getScanStatus().getCode());
    }

    /**
     * Accounts in the given state, by name. In select mode only accounts that have folders to
     * choose from are listed (Spotify has none).
     */
    public static ArrayList<HashMap<String, String>> getSources(SourceState state, boolean selectMode) {
        // The type condition is added only in select mode, so the argument array must match: two
        // values then, one otherwise.
        String sql = "SELECT * FROM Accounts WHERE State = ?" + (selectMode ? " AND Type <> ?" : "")
                + " ORDER BY name COLLATE NOCASE";
        String[] args = selectMode
                ? new String[]{state.getCode().toString(), SourceType.SPOTIFY.getCode().toString()}
                : new String[]{state.getCode().toString()};
        // Each row becomes a map from column name to string, keyed by the KEY_ constants above.
        return readRows(getDatabase().rawQuery(sql, args));
    }

    /**
     * One row per album and artist, with a cover, a path and an account.
     */
    public static ArrayList<HashMap<String, String>> getAlbums() {
        // Grouping by album and artist gives one row per pair. Each MAX is taken on its own
        // column, so the thumbnail, path, account and type can come from different songs of that
        // group.
        return readRows(getDatabase().rawQuery("SELECT Album, Artist, MAX(Thumbnail) AS Thumbnail, MAX(path) AS path, "
                + "MAX(acc_id) AS acc_id, MAX(SourceType) AS SourceType FROM Audio "
                + "GROUP BY Album, Artist ORDER BY Album COLLATE NOCASE, Artist COLLATE NOCASE", null));
    }

    private static ArrayList<HashMap<String, String>> readRows(Cursor cursor) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns numbers as text, so codes such as State arrive as strings
                    // the caller must parse.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * The local account, or null while none has been added.
     */
    public static SourceInfo getLocalSource(SQLiteDatabase db) {
        // Only the first row is read if several accounts have the local type.
        return readSource(db.rawQuery("SELECT * FROM Accounts WHERE Type = ?",
                new String[]{SourceType.LOCAL.getCode().toString()}));
    }

    /**
     * The account with this id, or null.
     */
    public static SourceInfo getSource(String accountId) {
        return readSource(getDatabase().rawQuery("SELECT * FROM Accounts WHERE _id = ?", new String[]{accountId}));
    }

    private static SourceInfo readSource(Cursor c) {
        try {
            // An empty result gives null, which callers such as TokenRefresher have to handle.
            if (!c.moveToFirst()) {
                return null;
            }
            SourceInfo source = new SourceInfo();
            source.setId(c.getString(c.getColumnIndex("_id")));
            source.setUserId(c.getString(c.getColumnIndex("USER_ID")));
            source.setName(c.getString(c.getColumnIndex("name")));
            source.setType(SourceType.get(code(c, "Type")));
            source.setState(SourceState.get(code(c, "State")));
            source.setAccessToken(c.getString(c.getColumnIndex("Access")));
            source.setRefreshToken(c.getString(c.getColumnIndex("Refresh")));
            source.setExpire(c.getLong(c.getColumnIndex("Expire")));
            source.setScannedSong(c.getLong(c.getColumnIndex("Scanned")));
            source.setScanStatus(ScanStatus.get(code(c, "ScannedStatus")));
            return source;
        } finally {
            c.close();
        }
    }

    /**
     * The stored code of an enum column, or -1 (no value) when it is null.
     */
    private static int code(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getInt on a NULL cell is implementation-defined, so NULL is turned into -1 explicitly.
        return c.isNull(index) ? -1 : c.getInt(index);
    }

    public static void updateScanStatus(String id, ScanStatus status) {
        ContentValues cv = new ContentValues();
        cv.put("ScannedStatus", status.getCode());
        getDatabase().update("Accounts", cv, "_id = ?", new String[]{id});
    }

    public static String getAccessToken(String accountId) {
        Cursor c = getDatabase().rawQuery("SELECT Access FROM Accounts WHERE _id = ?", new String[]{accountId});
        try {
            // Gives null both when the account is missing and when it has no token.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The AudioStatus code of a song, or -1 when the song is not stored.
     */
    public static int getSongStatus(String id) {
        Cursor c = getDatabase().rawQuery("SELECT Status FROM Audio WHERE Audio = ?", new String[]{id});
        try {
            // Keeps a missing song (-1) apart from any stored status code.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public static int getPlaylistSongCount(String id) {
        Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM PlaylistAudio WHERE playlist_id = ?", new String[]{id});
        try {
            // COUNT(*) always returns one row, so the result is the entry count, and 0 for an
            // unknown id.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The playlists, by name.
     */
    public static List<PlaylistInfo> getPlaylists() {
        List<PlaylistInfo> playlists = new ArrayList<>();
        // Columns are read by their position in this SELECT, except type, which goes through
        // code() to handle NULL.
        Cursor c = getDatabase().rawQuery("SELECT _id, name, type, online_status FROM Playlists ORDER BY name COLLATE NOCASE", null);
        try {
            while (c.moveToNext()) {
                PlaylistInfo playlist = new PlaylistInfo();
                playlist.setId(c.getString(0));
                playlist.setName(c.getString(1));
                playlist.setType(PlaylistType.get(code(c, "type")));
                // online_status is passed on as the raw integer.
                playlist.setOfflineStatus(c.getInt(3));
                playlists.add(playlist);
            }
        } finally {
            c.close();
        }
        return playlists;
    }

    /**
     * Adds a song to the playlist of that name, made first when there is none. False when the
     * song is in that playlist already.
     */
    public static boolean addToPlaylist(String name, String audioId) {
        SQLiteDatabase db = getDatabase();
        long now = System.currentTimeMillis();
        String id;
        // The name must match exactly: = compares case-sensitively here, although the lists sort
        // without case.
        Cursor c = db.rawQuery("SELECT _id FROM Playlists WHERE name = ?", new String[]{name});
        try {
            id = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        ContentValues cv = new ContentValues();
        if (id == null) {
            // A new USER playlist gets a random UUID id, with equal created and updated times.
            id = UUID.randomUUID().toString();
            cv.put("_id", id);
            cv.put("name", name);
            cv.put("type", PlaylistType.USER.getCode());
            cv.put("created_date", now);
            cv.put("online_status", 0);
            cv.put("updated_date", now);
            db.insert("Playlists", null, cv);
            // The same ContentValues is reused for the entry row, so the playlist columns must be
            // cleared first.
            cv.clear();
        }
        cv.put("playlist_id", id);
        cv.put("audio_id", audioId);
        cv.put("created_date", now);
        // With CONFLICT_IGNORE, insertWithOnConflict returns -1 when the row is ignored on a
        // conflict or fails, which is turned into false.
        return db.insertWithOnConflict("PlaylistAudio", null, cv, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Saves a playlist's name and offline status.
     */
    public static void updatePlaylist(PlaylistInfo playlist) {
        ContentValues cv = new ContentValues();
        cv.put("name", playlist.getName());
        // updated_date moves to the current time on every save.
        cv.put("online_status", playlist.getOfflineStatus());
        cv.put("updated_date", System.currentTimeMillis());
        getDatabase().update("Playlists", cv, "_id = ?", new String[]{playlist.getId()});
    }

    /**
     * Deletes a playlist and its song entries.
     */
    public static void deletePlaylist(String id) {
        SQLiteDatabase db = getDatabase();
        // Both deletes run in one transaction, so entries never outlive their playlist. A failure
        // before setTransactionSuccessful rolls back both.
        db.beginTransaction();
        try {
            db.delete("PlaylistAudio", "playlist_id = ?", new String[]{id});
            db.delete("Playlists", "_id = ?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a song, replacing the stored one with the same id.
     */
    public static void insertSong(SongInfo s) {
        // CONFLICT_REPLACE deletes the row with the same id and inserts this one. Every column,
        // Status included, takes the new value or its default.
        ContentValues cv = new ContentValues();
        cv.put("Audio", s.getId());
        cv.put("acc_id", s.getAccountId());
        cv.put("Album", s.getAlbum());
        cv.put("AlbumArtist", s.getAlbumArtist());
        cv.put("Artist", s.getArtist());
        cv.put("Genre", s.getGenre());
        cv.put("Duration", s.getDuration());
        cv.put("Filename", s.getFileName());
        cv.put("path", s.getPath());
        cv.put("DownloadUrl", s.getDownloadUrl());
        cv.put("SourceType", s.getSourceType() == null ? null : s.getSourceType().getCode());
        cv.put("Status", s.getStatus() == null ? null : s.getStatus().getCode());
        cv.put("Thumbnail", s.getThumbnail());
        cv.put("Title", s.getTitle());
        cv.put("Track", s.getTrack());
        cv.put("Year", s.getYear());
        cv.put("ParentId", s.getParentId());
        getDatabase().insertWithOnConflict("Audio", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The songs of an account, by album, track and title.
     */
    public static ArrayList<SongInfo> getSongs(String accountId) {
        // Track sorts as a number between album and title, so track 2 comes before track 10.
        return readSongs(getDatabase().rawQuery("SELECT * FROM Audio WHERE acc_id = ? "
                + "ORDER BY Album COLLATE NOCASE, Track, Title COLLATE NOCASE", new String[]{accountId}));
    }

    /**
     * The songs of an album by an artist (either may be null, matching songs without one), by
     * track and title.
     */
    public static ArrayList<SongInfo> getAlbumSongs(String album, String artist) {
        List<String> args = new ArrayList<>();
        // SQL = never matches NULL, so a null album or artist uses IS NULL and binds no argument.
        // For example, album "X" with a null artist gives "Album = ? AND Artist IS NULL" with one
        // argument.
        String where = (album == null ? "Album IS NULL" : "Album = ?") + " AND " + (artist == null ? "Artist IS NULL" : "Artist = ?");
        if (album != null) args.add(album);
        if (artist != null) args.add(artist);
        return readSongs(getDatabase().rawQuery("SELECT * FROM Audio WHERE " + where
                + " ORDER BY Track, Title COLLATE NOCASE", args.toArray(new String[0])));
    }

    /**
     * A playlist's songs in the order they were added.
     */
    public static ArrayList<SongInfo> getPlaylistSongs(String playlistId) {
        // rowid orders entries added in the same millisecond. An entry whose song has no Audio row
        // is dropped by the inner join.
        return readSongs(getDatabase().rawQuery("SELECT Audio.* FROM PlaylistAudio JOIN Audio ON Audio.Audio = audio_id "
                + "WHERE playlist_id = ? ORDER BY PlaylistAudio.created_date, PlaylistAudio.rowid", new String[]{playlistId}));
    }

    private static ArrayList<SongInfo> readSongs(Cursor c) {
        ArrayList<SongInfo> songs = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                SongInfo s = new SongInfo();
                // Columns are found by name because SELECT * and Audio.* promise no fixed order.
                s.setId(c.getString(c.getColumnIndex("Audio")));
                s.setAccountId(c.getString(c.getColumnIndex("acc_id")));
                s.setAlbum(c.getString(c.getColumnIndex("Album")));
                s.setAlbumArtist(c.getString(c.getColumnIndex("AlbumArtist")));
                s.setArtist(c.getString(c.getColumnIndex("Artist")));
                s.setGenre(c.getString(c.getColumnIndex("Genre")));
                s.setDuration(c.getLong(c.getColumnIndex("Duration")));
                s.setFileName(c.getString(c.getColumnIndex("Filename")));
                s.setPath(c.getString(c.getColumnIndex("path")));
                s.setDownloadUrl(c.getString(c.getColumnIndex("DownloadUrl")));
                s.setSourceType(SourceType.get(code(c, "SourceType")));
                s.setStatus(AudioStatus.get(code(c, "Status")));
                s.setThumbnail(c.getString(c.getColumnIndex("Thumbnail")));
                s.setTitle(c.getString(c.getColumnIndex("Title")));
                s.setTrack(c.getInt(c.getColumnIndex("Track")));
                s.setYear(c.getInt(c.getColumnIndex("Year")));
                s.setParentId(c.getString(c.getColumnIndex("ParentId")));
                songs.add(s);
            }
        } finally {
            c.close();
        }
        return songs;
    }

    /**
     * Replaces an account's saved scan folders with these. A folder saved before keeps its
     * offline state. Null entries (nodes without a folder) are skipped.
     */
    public void saveScanFolders(String accountId, List<FolderInfo> folders) {
        // The saved offline flags are read before the delete, which would otherwise lose them.
        Map<String, Boolean> offline = new HashMap<>();
        for (FolderInfo saved : getScanFolders(accountId)) {
            offline.put(saved.getId(), saved.isOfflineState());
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // All of the account's folders are removed and the new set is written inside one
            // transaction, so a failure keeps the old set.
            db.delete("Folders", "fa_id = ?", new String[]{accountId});
            for (FolderInfo f : folders) {
                if (f == null || f.getId() == null) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("_id", f.getId());
                cv.put("name", f.getName());
                cv.put("fa_id", accountId);
                cv.put("source_type", f.getAccountType() == null ? null : f.getAccountType().getCode());
                cv.put("parent_id", f.getParentId());
                cv.put("path", f.getPath());
                // A folder is offline if the new entry says so or its saved copy was. For example,
                // saved offline plus new false stays offline. Only setFolderOffline turns the flag
                // off.
                boolean isOffline = f.isOfflineState() || Boolean.TRUE.equals(offline.get(f.getId()));
                cv.put("offline", isOffline ? 1 : 0);
                // With REPLACE, a repeated id in the list overwrites the earlier entry instead of
                // failing the insert.
                db.insertWithOnConflict("Folders", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An account's saved scan folders.
     */
    public List<FolderInfo> getScanFolders(String accountId) {
        List<FolderInfo> folders = new ArrayList<>();
        Cursor c = getDatabase().rawQuery("SELECT * FROM Folders WHERE fa_id = ?", new String[]{accountId});
        try {
            // Looked up once, outside the loop. When the column is absent the index is -1 and
            // every path stays null.
            int pathIndex = c.getColumnIndex("path");
            while (c.moveToNext()) {
                FolderInfo f = new FolderInfo();
                f.setId(c.getString(c.getColumnIndex("_id")));
                f.setName(c.getString(c.getColumnIndex("name")));
                f.setAccountId(c.getString(c.getColumnIndex("fa_id")));
                f.setAccountType(SourceType.get(code(c, "source_type")));
                f.setParentId(c.getString(c.getColumnIndex("parent_id")));
                f.setPath(pathIndex < 0 ? null : c.getString(pathIndex));
                // Only the value 1 counts as offline.
                f.setOfflineState(c.getInt(c.getColumnIndex("offline")) == 1);
                folders.add(f);
            }
        } finally {
            c.close();
        }
        return folders;
    }

    public void setFolderOffline(String accountId, String folderId, boolean offline) {
        ContentValues cv = new ContentValues();
        cv.put("offline", offline ? 1 : 0);
        // Matching the account as well means a folder id shared by two accounts changes only this
        // account's row.
        getDatabase().update("Folders", cv, "_id = ? AND fa_id = ?", new String[]{folderId, accountId});
    }
}
