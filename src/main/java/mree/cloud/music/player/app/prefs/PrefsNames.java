/*
 * Holds the shared preference file name and key strings that PrefsStorage and PlayerSettings use.
 * Changing any of these values leaves values saved under the old string unread.
 */
package mree.cloud.music.player.app.prefs;

/**
 * The preferences file and its keys.
 */
public class PrefsNames {
    public static final String PREFS_NAME = "CMP_PREFS";

    /**
     * Each *_AUTH key holds one provider's sign-in JSON, read and written by PrefsStorage.
     */
    public static final String ONEDRIVE_AUTH = "onedrive_auth";
    public static final String DROPBOX_AUTH = "dropbox_auth";
    public static final String GOOGLE_DRIVE_AUTH = "google_drive_auth";
    public static final String YANDEX_DISK_AUTH = "yandex_disk_auth";
    public static final String BOX_AUTH = "box_auth";
    public static final String SPOTIFY_AUTH = "spotify_auth";
    public static final String LOCAL_SOURCE_ID = "local_source_id";
    public static final String PLAY_LOCAL = "play_local";
    public static final String BUBBLE_ENABLED = "bubble_enabled";
    public static final String BUBBLE_X = "bubble_x";
    public static final String BUBBLE_Y = "bubble_y";
    public static final String FIRST_SHOW = "first_show";
}
