/*
 * Signals that a provider refused the access token, as an IOException that callers can catch
 * apart.
 */
package mree.cloud.music.player.api.exception;

import java.io.IOException;

/**
 * A provider refused the access token (HTTP 401): refresh it and try again.
 */
public class AuthException extends IOException {
    public AuthException(String message) {
        super(message);
    }
}
