/*
 * Schema-migration helpers that find out whether a column exists from the column list of a SELECT
 * * cursor. addColumn alters the table only when the column is absent, and can backfill the
 * existing rows. hasColumn reports whether the column is present.
 */
package mree.cloud.music.player.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

public class ColumnUtil extends SourceRepository {
    // Adds the column if it is missing and fills existing rows with the given value, if any.
    public static boolean addColumn(String table, String column, String type, String value_for_exists) {
        boolean result = false;
        String sql = "";
        try {
            // The cursor is used only for its column names; getColumnIndex returns -1 when the
            // column is absent.
            Cursor columnCursor = getDatabase().rawQuery("SELECT * FROM " + table, null);
            int colIndex = columnCursor.getColumnIndex(column);
            columnCursor.close();
            if (colIndex < 0) {
                sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type;
                getDatabase().execSQL(sql);
                // New columns start as null, so this update fills every existing row. For example,
                // addColumn("Audio", "Rating", "NUMERIC", "0") sets Rating to "0" on all current
                // rows.
                if (value_for_exists != null) {
                    ContentValues cv = new ContentValues();
                    cv.put(column, value_for_exists);
                    int updateResult = getDatabase().update(table, cv, column + " is null", null);
                    if (updateResult < 0) {
                        return false;
                    }
                }
            }
            // Also true when the column already existed and nothing changed.
            result = true;
        } catch (SQLException ex) {
            Log.e(tag, ex.getMessage());
            return false;
        }
        return result;
    }

    public static boolean hasColumn(String table, String column) {
        boolean result = false;
        try {
            Cursor columnCursor = getDatabase().rawQuery("SELECT * FROM " + table, null);
            int colIndex = columnCursor.getColumnIndex(column);
            columnCursor.close();
            if (colIndex < 0) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception ex) {
            // Any exception, such as a missing table, leaves the result false.
            Log.e(tag, "" + ex.getMessage());
        }
        return result;
    }
}
