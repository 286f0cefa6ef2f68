/*
 * Tracks an account's scan through four states, each with a fixed numeric code for storage.
 */
package mree.cloud.music.player.common.ref;

/**
 * State of an account's scan, stored in Accounts.ScannedStatus.
 */
public enum ScanStatus {
    INITIAL(0),
    STARTED(1),
    FINISHED(2),
    FAILED(3);

    private final Integer code;

    ScanStatus(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Linear search over values(); any code outside 0 to 3 returns null.
     */
    public static ScanStatus get(int code) {
        for (ScanStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
