/*
 * Reads and writes player settings in the SharedPreferences that PrefsStorage holds, under keys
 * from PrefsNames. Every setter uses apply, so a new value can be read at once while the disk
 * write happens in the background. The defaults are: local play off, floating player on, position
 * 100,100, and first show true.
 */
package mree.cloud.music.player.app.prefs;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import mree.cloud.music.player.app.database.SourceRepository;

/**
 * The player's settings, kept in the app's preferences: local play, and the floating player's
 * switch, position and first-show flag.
 */
public class PlayerSettings {
    private final SharedPreferences preferences;

    public PlayerSettings(PrefsStorage storage) {
        this.preferences = storage.getPreferences();
    }

    public boolean isPlayLocal() {
        return preferences.getBoolean(PrefsNames.PLAY_LOCAL, false);
    }

    public void setPlayLocal(boolean playLocal) {
        preferences.edit().putBoolean(PrefsNames.PLAY_LOCAL, playLocal).apply();
    }

    public boolean isBubbleEnabled() {
        // Defaults to true. No setter exists here, so this is true unless something else writes
        // the key.
        return preferences.getBoolean(PrefsNames.BUBBLE_ENABLED, true);
    }

    public int getBubbleX() {
        // 100 is used until a position has been saved. The same holds for Y.
        return preferences.getInt(PrefsNames.BUBBLE_X, 100);
    }

    public void setBubbleX(int x) {
        preferences.edit().putInt(PrefsNames.BUBBLE_X, x).apply();
    }

    public int getBubbleY() {
        return preferences.getInt(PrefsNames.BUBBLE_Y, 100);
    }

    public void setBubbleY(int y) {
        preferences.edit().putInt(PrefsNames.BUBBLE_Y, y).apply();
    }

    /**
     * True until the floating player has been shown once.
     */
    public boolean isFirstShow() {
        return preferences.getBoolean(PrefsNames.FIRST_SHOW, true);
    }

    public void setFirstShow(boolean firstShow) {
        preferences.edit().putBoolean(PrefsNames.FIRST_SHOW, firstShow).apply();
    }

    /**
     * Passes through to SourceRepository and does not touch the preferences.
     */
    public SQLiteDatabase getDatabase() {
        return SourceRepository.getDatabase();
    }
}
