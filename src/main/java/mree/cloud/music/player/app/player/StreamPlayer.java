/*
 * Wraps a MediaPlayer supplied by the caller and sends its prepared, completion and error events
 * on to the MusicService. play only configures the player and starts an asynchronous prepare. The
 * service takes over from the prepared callback. getMediaPlayer gives back the same instance.
 */
package mree.cloud.music.player.app.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import mree.cloud.music.player.app.services.MusicService;

/**
 * Streams a URL through a MediaPlayer and reports its prepared, completion and error events to
 * the MusicService, the same way MediaPlayerWrapper does for the other songs.
 */
public class StreamPlayer {

    private final MusicService musicService;
    private final MediaPlayer mediaPlayer;

    public StreamPlayer(MusicService musicService, MediaPlayer mediaPlayer) {
        this.musicService = musicService;
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Starts preparing the stream; the service starts playback once it is prepared.
     */
    public void play(String url) throws IOException {
        // The stream type is set before setDataSource and prepare, because MediaPlayer applies it
        // only before preparing.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // All listeners are attached before prepareAsync, so an early prepared or error event
        // cannot be missed.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                musicService.handlePrepared(mp);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                musicService.handleCompletion(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The service's boolean goes straight back to MediaPlayer. A false return makes
                // MediaPlayer also call the completion listener.
                return musicService.handleError(mp, what, extra);
            }
        });
        // setDataSource needs the player in its idle state and can throw IOException to the
        // caller. prepareAsync returns at once.
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
