/*
 * Gives typed get and set access to one SharedPreferences instance. The per-provider methods all
 * use the private string helpers. getAuth chooses among those getters by SourceType.
 * getPreferences exposes the same instance, and PlayerSettings builds on it.
 */
package mree.cloud.music.player.app.prefs;

import android.content.SharedPreferences;

import mree.cloud.music.player.common.ref.SourceType;

/**
 * Typed access to the app's preferences: each provider's sign-in settings (AuthInfo as JSON, null
 * while missing) and the local account's id ("0" while there is none).
 */
public class PrefsStorage {
    private final SharedPreferences preferences;

    public PrefsStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    private String get(String key) {
        // A null default lets callers tell a missing setting apart from a stored one.
        return preferences.getString(key, null);
    }

    private void put(String key, String value) {
        // apply updates memory at once and writes to disk later. A null value removes the key in
        // SharedPreferences, so the next read returns null again, or "0" for the local id.
        preferences.edit().putString(key, value).apply();
    }

    public String getOneDriveAuth() {
        return get(PrefsNames.ONEDRIVE_AUTH);
    }

    public void setOneDriveAuth(String json) {
        put(PrefsNames.ONEDRIVE_AUTH, json);
    }

    public String getDropboxAuth() {
        return get(PrefsNames.DROPBOX_AUTH);
    }

    public void setDropboxAuth(String json) {
        put(PrefsNames.DROPBOX_AUTH, json);
    }

    public String getGoogleDriveAuth() {
        return get(PrefsNames.GOOGLE_DRIVE_AUTH);
    }

    public void setGoogleDriveAuth(String json) {
        put(PrefsNames.GOOGLE_DRIVE_AUTH, json);
    }

    public String getYandexDiskAuth() {
        return get(PrefsNames.YANDEX_DISK_AUTH);
    }

    public void setYandexDiskAuth(String json) {
        put(PrefsNames.YANDEX_DISK_AUTH, json);
    }

    public String getBoxAuth() {
        return get(PrefsNames.BOX_AUTH);
    }

    public void setBoxAuth(String json) {
        put(PrefsNames.BOX_AUTH, json);
    }

    public String getSpotifyAuth() {
        return get(PrefsNames.SPOTIFY_AUTH);
    }

    public void setSpotifyAuth(String json) {
        put(PrefsNames.SPOTIFY_AUTH, json);
    }

    /**
     * The sign-in settings JSON of a provider, or null (also for LOCAL).
     */
    public String getAuth(SourceType type) {
        // A null type throws NullPointerException from the switch on the enum. Any type without a
        // case falls to null.
        switch (type) {
            case ONEDRIVE:
                return getOneDriveAuth();
            case DROPBOX:
                return getDropboxAuth();
            case GOOGLE_DRIVE:
                return getGoogleDriveAuth();
            case YANDEX_DISK:
                return getYandexDiskAuth();
            case BOX:
                return getBoxAuth();
            case SPOTIFY:
                return getSpotifyAuth();
            default:
                return null;
        }
    }

    public String getLocalSourceId() {
        // The "0" default gives callers a non-null string even before the id has ever been set.
        return preferences.getString(PrefsNames.LOCAL_SOURCE_ID, "0");
    }

    public void setLocalSourceId(String id) {
        put(PrefsNames.LOCAL_SOURCE_ID, id);
    }
}
