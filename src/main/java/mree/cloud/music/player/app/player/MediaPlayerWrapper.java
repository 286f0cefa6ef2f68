/*
 * Sets up playback of one song and passes MediaPlayer events to MusicService. Building a wrapper
 * creates its notification helper, tells MainActivity about the song, fills in the media session,
 * and sets the shared MusicService.playbackState to PREPARING. play() then takes one of two paths.
 * Online songs are set up on a new thread, using a MediaPlayer URL, an authorised Box request, or
 * the StreamPlayer for Spotify. Local files are opened and prepared right away. The wrapper
 * registers itself as the MediaPlayer's prepared, completion and error listener, and any failed
 * setup puts playbackState back to INITIAL.
 */
package mree.cloud.music.player.app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.billing.PurchaseTokenStore;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.task.ImageLoadTask;
import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.audio.AudioStatus;
import mree.cloud.music.player.common.ref.audio.PlaybackState;

public class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = MediaPlayerWrapper.class.getSimpleName();
    private Context context;
    private MediaPlayer mediaPlayer;
    private SongInfo songInfo;
    private MusicService musicService;
    private StreamPlayer listener;
    private NotificationHelper notificationHelper;


    /**
     * Used for songs played through a MediaPlayer; listener stays null.
     */
    public MediaPlayerWrapper(Context context, MusicService musicService, MediaPlayer mediaPlayer, SongInfo songInfo) {


        this.context = context;

        this.musicService = musicService;

        this.mediaPlayer = mediaPlayer;

        this.songInfo = songInfo;

        init();
    }

    /**
     * Takes a StreamPlayer instead of a MediaPlayer; in the online path the SPOTIFY branch gives
     * its data source to this listener.
     */
    public MediaPlayerWrapper(Context context, MusicService musicService, StreamPlayer listener, SongInfo songInfo) {


        this.context = context;

        this.musicService = musicService;

        this.listener = listener;

        this.songInfo = songInfo;

        init();
    }

    /**
     * The shared state becomes PREPARING only after the notification, activity and session have
     * been updated for the new song.
     */
    private void init() {

        createNotification();

        updateMainActivity();

        updateMediaSession();

        MusicService.playbackState = PlaybackState.PREPARING;

    }

    private void updateMediaSession() {

        // Any failure here is logged and swallowed, so a media session problem never stops the
        // wrapper from being built.
        try {

            MusicService.getSessionManager().setContext(context);

            MusicService.getSessionManager().setArtist(songInfo.getArtist());

            MusicService.getSessionManager().setTitle(songInfo.getTitle());

            // The cover reaches the session later, when the image callback fires, after the artist
            // and title have already been set.
            AlbumArtLoader.getInstance().loadBitmap(songInfo.getThumbnail(), new ImageLoadTask.Callback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    MusicService.getSessionManager().setCover(bitmap);
                }
            });


        } catch (Exception ex) {
            // The concatenation turns a null message into the text "null" before it is logged.
            Log.e(TAG, "" + ex.getMessage());
        }
    }


    private void updateMainActivity() {
        // Skipped when MainActivity has no current instance, for example while it is not running.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().onSongChanged(songInfo);
        }
    }

    private void createNotification() {

        // The helper only stores text here; a caller must still call showNotification for a
        // notification to be built.
        notificationHelper = new NotificationHelper(context, songInfo.getTitle(), songInfo.getArtist(), null);
    }


    /**
     * Playback errors are logged and swallowed, and a local song that fails puts the shared state
     * back to INITIAL, as the online path does. Callers get no failure signal from this method.
     */
    public void play() {

        try {

            if (songInfo.getStatus() == AudioStatus.ONLINE) {
                playOnline();
            } else {
                playLocal();
            }

        } catch (PlaybackException ex) {
            Log.e(TAG, ex.getMessage());
            MusicService.playbackState = PlaybackState.INITIAL;

        }


    }

    private void playOnline() {
        // Each call starts its own thread, so network setup never blocks the caller.
        new Thread(createOnlineRunnable()).start();
    }

    private void playLocal() throws PlaybackException {

        try {

            String dataSource = CmpDeviceService.getDataSource(songInfo);

            File file = new File(dataSource);

            // The file is opened before the existence check, so a missing file raises
            // FileNotFoundException, which the IOException catch below turns into a
            // PlaybackException.
            FileInputStream inputStream = new FileInputStream(file);

            if (file.exists()) {

                // MediaPlayer allows the descriptor to be closed once setDataSource returns, which
                // is why the stream is closed straight after.
                mediaPlayer.setDataSource(inputStream.getFD());
            } else {
                throw new PlaybackException(file.getName() + " cannot found at " + file.getPath());
            }
            inputStream.close();

            // Listeners are registered before prepare so that the prepared, completion and error
            // events reach this wrapper. prepare() blocks the calling thread until the player is
            // ready.
            configurePlayer();
            mediaPlayer.prepare();

        } catch (IllegalArgumentException ex) {
            // Every failure, including the catch-all below, becomes a PlaybackException that
            // carries only the original message.
            throw new PlaybackException(ex.getMessage());

        } catch (SecurityException ex) {
            throw new PlaybackException(ex.getMessage());

        } catch (IllegalStateException ex) {
            throw new PlaybackException(ex.getMessage());

        } catch (IOException ex) {
            throw new PlaybackException(ex.getMessage());

        } catch (Exception ex) {
            throw new PlaybackException(ex.getMessage());
        }

        Log.e("Prepared", "//" + true);


    }


    private Runnable createOnlineRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                // True only means the setup calls returned without throwing; prepareAsync finishes
                // later and reports through onPrepared.
                Boolean prepared = false;
                try {

                    String dataSource = CmpDeviceService.getDataSource(songInfo);

                    Log.e(TAG, "Play: " + dataSource);

                    if (songInfo.getStatus() == AudioStatus.ONLINE) {

                        switch (songInfo.getSourceType()) {
                            case DROPBOX:
                            case LOCAL:
                            case YANDEX_DISK:
                            case ONEDRIVE:
                            case GOOGLE_DRIVE:

                                // These sources give a URL that MediaPlayer can stream directly.
                                mediaPlayer.setDataSource(dataSource);
                                configurePlayer();
                                mediaPlayer.prepareAsync();


                                break;

                            case BOX:

                                // Box content needs a bearer token for the song's account, sent as
                                // a request header. For a song id of 123 the request goes to
                                // BOX_API_URL followed by /files/123/content.
                                Map<String,String> headers = new HashMap<>();

                                headers.put("Authorization","Bearer "+SourceRepository.getAccessToken(songInfo.getAccountId()));

                                Uri uri = Uri.parse(AuthConfig.BOX_API_URL+"/files/"+songInfo.getId()+"/content");

                                mediaPlayer.setDataSource(context,uri, headers);

                                configurePlayer();
                                mediaPlayer.prepareAsync();

                                break;

                            case SPOTIFY:
                                // Spotify playback is passed to the StreamPlayer and does not use
                                // the MediaPlayer.
                                listener.play(dataSource);

                                break;


                        }

                    }

                    prepared = true;

                    // The play is logged only after setup has succeeded.
                    PurchaseTokenStore.logPlay(songInfo.getTitle(), songInfo.getSourceType());


                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "" + ex.getMessage());

                } catch (SecurityException ex) {
                    Log.e(TAG, "" + ex.getMessage());

                } catch (IllegalStateException ex) {
                    Log.e(TAG, "" + ex.getMessage());
                } catch (IOException ex) {
                    Log.e(TAG, "" + ex.getMessage());
                } catch (Exception ex) {
                    Log.e(TAG, "" + ex.getMessage());
                }
                Log.e("Prepared", "//" + prepared);
                // On success the state stays PREPARING until MusicService handles the prepared
                // callback.
                if (!prepared) {
                    MusicService.playbackState = PlaybackState.INITIAL;
                }
            }
        };
    }

    public NotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    /**
     * Must run before prepare or prepareAsync. The partial wake lock keeps the CPU running while
     * the screen is off.
     */
    public void configurePlayer() {
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //set listeners
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        musicService.handleCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // The service's answer goes back to MediaPlayer unchanged; returning false makes
        // MediaPlayer also call onCompletion.
        return musicService.handleError(mp, what, extra);

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        musicService.handlePrepared(mediaPlayer);
    }
}
