/*
 * Opens the "CMP" database with write-ahead logging and publishes both the helper and the opened
 * database through static fields. One instance must be constructed before static callers use them,
 * or they get null. onCreate and onUpgrade make no schema changes.
 */
package mree.cloud.music.player.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static SQLiteDatabase database;
    private static SQLiteOpenHelper helper;

    public DatabaseHelper(Context context) {
        super(context, "CMP", null, DatabaseVersion.VERSION);
        helper = this;
        setWriteAheadLoggingEnabled(true);
        database = this.getWritableDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static SQLiteOpenHelper getHelper() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        helper = this;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
