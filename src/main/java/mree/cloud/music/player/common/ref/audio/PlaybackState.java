/*
 * Lists the player's states; there are no codes, so only the names matter.
 */
package mree.cloud.music.player.common.ref.audio;

/**
 * State of the music player.
 */
public enum PlaybackState {
    INITIAL,
    PREPARING,
    PLAYING,
    PAUSED
}
