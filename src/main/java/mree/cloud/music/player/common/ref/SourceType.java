/*
 * Lists the places music can come from, each with a stored code and a display name, and finds a
 * constant by its code.
 */
package mree.cloud.music.player.common.ref;

/**
 * Where an account's music lives. The code is what the Accounts, Audio and Folders tables store.
 */
public enum SourceType {
    /**
     * Rows hold these codes, so changing one strands saved accounts, songs and folders; only the
     * declaration order can change freely.
     */
    LOCAL(0, "Local"),
    ONEDRIVE(1, "OneDrive"),
    DROPBOX(2, "Dropbox"),
    GOOGLE_DRIVE(3, "Google Drive"),
    YANDEX_DISK(4, "Yandex Disk"),
    BOX(5, "Box"),
    SPOTIFY(6, "Spotify");

    private final Integer code;
    private final String desc;

    SourceType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns null for an unknown code.
     */
    public static SourceType get(int code) {
        for (SourceType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
