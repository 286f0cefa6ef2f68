/*
 * Writes timestamps and counters into a private SharedPreferences file with apply. Each key joins
 * a prefix, the SourceType's string form and the name or title, for example play.<type>.<title>.
 */
package mree.cloud.music.player.app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.ref.SourceType;

/**
 * Keeps, in its own preferences file, the accounts put before their sign-in and a play count per
 * song title.
 */
public class PurchaseTokenStore {
    private static final String PREFS_NAME = "purchase_tokens";

    /**
     * Stores the account by type and name, with the time it was put.
     */
    public static void put(String name, SourceType type) {
        // Putting the same name and type again overwrites the earlier time.
        prefs().edit().putLong("account." + type + "." + name, System.currentTimeMillis()).apply();
    }

    public static void logPlay(String title, SourceType type) {
        SharedPreferences prefs = prefs();
        String key = "play." + type + "." + title;
        // A title never played reads as 0, so its first play stores 1. Songs of one type that
        // share a title share a count.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    private static SharedPreferences prefs() {
        return CmpDeviceService.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
