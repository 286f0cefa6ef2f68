/*
 * Names a playlist's origin with a stored code; get maps a code back, returning null for anything
 * but 0 or 1.
 */
package mree.cloud.music.player.common.ref.audio;

/**
 * Origin of a playlist, stored in Playlists.type.
 */
public enum PlaylistType {
    USER(0),
    SPOTIFY(1);

    private final Integer code;

    PlaylistType(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static PlaylistType get(int code) {
        for (PlaylistType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
