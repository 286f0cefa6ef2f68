/*
 * Creates and drops the app's SQLite tables on the database shared through DatabaseHelper. Every
 * create method gets the handle from openDatabase, runs a CREATE TABLE IF NOT EXISTS statement,
 * and then closes that handle, so calling it again later is harmless. Because the static field in
 * DatabaseHelper is never updated here, any call after the first close reopens the database
 * through the helper. Failures are only logged under tag, so callers get no result back.
 */
package mree.cloud.music.player.app.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CacheUtil {
    /**
     * Log tag used for both successes and failures; it is public and mutable.
     */
    public static String tag = "DATABASE";

    // Returns the shared database, reopening it through the helper if it is missing or closed.
    private static SQLiteDatabase openDatabase() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        if (db == null || !db.isOpen()) {
            db = DatabaseHelper.getHelper().getWritableDatabase();
        }
        return db;
    }

    public static void createAudioTable() {
        try {
            // Audio rows are keyed by the text in the Audio column, and acc_id points at
            // Accounts._id.
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS Audio(Audio TEXT PRIMARY KEY,acc_id TEXT,Album TEXT ,AlbumArtist TEXT," +
                    "Artist TEXT,Bitrate NUMERIC,Composers TEXT,Copyright TEXT,Disc NUMERIC,DiscCount NUMERIC,DownloadUrl TEXT,Duration NUMERIC," +
                    "Filename TEXT,Genre TEXT,HasDrm TEXT,isVariableBitrate TEXT,path TEXT,ShareUrl TEXT," +
                    "SourceType NUMERIC,Status NUMERIC,Thumbnail TEXT,Title TEXT,Track NUMERIC,TrackCount NUMERIC" +
                    ",Year NUMERIC,ParentId TEXT,FOREIGN KEY(acc_id) REFERENCES Accounts(_id))");
            // The second openDatabase call returns the same handle that is still open, and this
            // closes it.
            openDatabase().close();
            // Logged at error level even on success.
            Log.e(tag, "Audio table created. ");
        } catch (Exception ex) {
            Log.e(tag, "Audio table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void createAccountsTable() {
        try {
            // UNIQUE(name, Type) rejects a second account that has the same name and type.
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS Accounts(_id  INTEGER PRIMARY KEY,USER_ID TEXT ," +
                    "name TEXT ,State NUMERIC,Access TEXT,Refresh NUMERIC,Expire NUMERIC,Scanned NUMERIC,ScannedStatus NUMERIC," +
                    "ScannedFolders TEXT,Type NUMERIC, CONSTRAINT source UNIQUE (name,Type))");
            openDatabase().close();
            Log.e(tag, "Accounts table created. ");
        } catch (Exception ex) {
            Log.e(tag, "Accounts table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void createPlaylistsTable() {
        try {
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS Playlists(_id  TEXT PRIMARY KEY,name TEXT ,type NUMERIC ," +
                    "created_date NUMERIC ,online_status NUMERIC ,updated_date NUMERIC,audio_count NUMERIC)");
            openDatabase().close();
            Log.e(tag, "Playlists table created. ");
        } catch (Exception ex) {
            Log.e(tag, "Playlists table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void createPlaylistAudioTable() {
        try {
            // The composite primary key keeps any audio from appearing twice in one playlist.
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS PlaylistAudio(playlist_id  TEXT,audio_id TEXT," +
                    "created_date NUMERIC,FOREIGN KEY(playlist_id) REFERENCES Playlists(_id),FOREIGN KEY(audio_id) REFERENCES Audio(Audio)," +
                    "PRIMARY KEY (playlist_id,audio_id))");
            openDatabase().close();
            Log.e(tag, "PlaylistAudio table created. ");
        } catch (Exception ex) {
            Log.e(tag, "PlaylistAudio table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void createDownloadAudiosTable() {
        try {
            // Here playlist_id references Audio(Audio), so its values are Audio keys.
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS Download_Audios(_id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_id  TEXT,state NUMERIC," +
                    "created_date NUMERIC,updated_date NUMERIC,FOREIGN KEY(playlist_id) REFERENCES Audio(Audio))");
            openDatabase().close();
            Log.e(tag, "Download_Audios table created. ");
        } catch (Exception ex) {
            Log.e(tag, "Download_Audios table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void createFoldersTable() {
        try {
            // The key is (_id, fa_id), so one folder id can appear once per fa_id value.
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS Folders(_id TEXT,name  TEXT,fa_id TEXT,source_type NUMERIC," +
                    "parent_id TEXT,offline NUMERIC, PRIMARY KEY (_id,fa_id))");
            openDatabase().close();
            Log.e(tag, "Folders table created. ");
        } catch (Exception ex) {
            Log.e(tag, "Folders table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void createCachedAudiosTable() {
        try {
            // Holds one row per audio id.
            openDatabase().execSQL("CREATE TABLE IF NOT EXISTS CachedAudios(audio_id  TEXT PRIMARY KEY," +
                    "createdDate NUMERIC)");
            openDatabase().close();
            Log.e(tag, "CachedAudios table created. ");
        } catch (Exception ex) {
            Log.e(tag, "CachedAudios table cannot be created. Exception: " + ex.getMessage());
        }
    }

    public static void dropTable(String table_name) {
        try {
            // The name is concatenated, not bound, so callers must pass a plain table identifier;
            // IF EXISTS makes a missing table a no-op.
            String sql = "DROP TABLE IF EXISTS " + table_name;
            openDatabase().execSQL(sql);
            openDatabase().close();
            Log.e(tag, "Table '" + table_name + "' dropped");
        } catch (SQLException ex) {
            Log.e(tag, "Table '" + table_name + "'cannot be dropped. Exception: " + ex.getMessage());
        }
    }
}
