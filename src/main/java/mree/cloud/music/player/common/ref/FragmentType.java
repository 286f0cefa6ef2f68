/*
 * Names what a detail screen lists and maps each kind to a numeric code and back.
 */
package mree.cloud.music.player.common.ref;

/**
 * What a DetailFragment lists; its code travels as text in the fragment's parameters.
 */
public enum FragmentType {
    ACCOUNT(0),
    ALBUM(1),
    PLAYLIST(2);

    private final Integer code;

    FragmentType(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Scans every constant; an unknown code such as 7 returns null, so callers must check the
     * result.
     */
    public static FragmentType get(int code) {
        for (FragmentType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
