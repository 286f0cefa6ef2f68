/*
 * Records whether an account is signed in as code 0 or 1; get turns a stored code back into a
 * constant, or null for any other value.
 */
package mree.cloud.music.player.common.ref.auth;

/**
 * Whether an account is signed in, stored in Accounts.State.
 */
public enum SourceState {
    NOT_AUTH(0),
    AUTH(1);

    private final Integer code;

    SourceState(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static SourceState get(int code) {
        for (SourceState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}
