/*
 * Names a song's playback source with a stored code and a display text, and maps codes back to
 * constants.
 */
package mree.cloud.music.player.common.ref.audio;

/**
 * Where a song plays from, stored in Audio.Status: ONLINE streams from its cloud, OFFLINE is a
 * file on the device, CACHED is a cloud song kept on the device.
 */
public enum AudioStatus {
    ONLINE(0, "Online"),
    OFFLINE(1, "Offline"),
    CACHED(2, "Cached");

    private final Integer code;
    private final String desc;

    AudioStatus(int code, String desc) {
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
    public static AudioStatus get(int code) {
        // The boxed code unboxes for the comparison, so values compare numerically: get(2) returns
        // CACHED and get(3) returns null.
        for (AudioStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
