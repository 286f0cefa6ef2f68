/*
 * A checked exception that carries only a message, so callers must catch it or declare it.
 */
package mree.cloud.music.player.app.player;

/**
 * A song could not be prepared for playback.
 */
public class PlaybackException extends Exception {

    public PlaybackException(String message) {
        super(message);
    }
}
