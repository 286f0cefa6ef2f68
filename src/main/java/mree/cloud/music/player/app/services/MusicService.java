/*
 * Holds one current MediaPlayer and replaces it for every song, handing the old player's audio
 * session id to the new one so the session id stays the same throughout. playbackState is INITIAL
 * until the current player is prepared, then PLAYING or PAUSED. handlePrepared, handleCompletion
 * and handleError ignore every player except the current one. Next and previous move through the
 * AudioList's play order, and songAt wraps the position around. Every change of play state goes
 * through onPlayingChanged, which updates the notification, the media session, the widget and the
 * screens' handlers together.
 */
package mree.cloud.music.player.app.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.NowPlayingActivity;
import mree.cloud.music.player.app.act.PlaybackActivity;
import mree.cloud.music.player.app.player.AudioWidgetManager;
import mree.cloud.music.player.app.player.MediaPlayerWrapper;
import mree.cloud.music.player.app.player.NotificationHelper;
import mree.cloud.music.player.app.player.StreamPlayer;
import mree.cloud.music.player.app.util.AlbumArtLoader;
import mree.cloud.music.player.common.model.AudioList;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.CoverSourceType;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.audio.PlaybackState;
import mree.play.from.cloudist.app.R;

/**
 * Plays the queue: one MediaPlayer per song (all on one audio session), the play order with
 * shuffle, loop and loop one, the player notification, the floating widget and the media
 * session. The screens hear of changes through their static handlers.
 */
public class MusicService extends Service {
    private static final String TAG = MusicService.class.getSimpleName();
    /**
     * The notification's id; NotificationHelper's cover targets update the notification under it.
     */
    public static final int NOTIFICATION_ID = 25;
    /**
     * These are the actions actionReceiver listens for.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREV = "action_prev";
    public static final String ACTION_CLOSE = "action_close";
    public static final String ACTION_ACTIVITY = "action_activity";

    /**
     * Static, so it can be read without the service instance. It is reset to INITIAL for every new
     * song, on an error and in onDestroy.
     */
    public static PlaybackState playbackState = PlaybackState.INITIAL;
    /**
     * One session per process, shared by every instance of the service. It reaches the system only
     * after setContext has been called.
     */
    private static final SessionManager sessionManager = new SessionManager();

    private MediaPlayer player;
    private MediaPlayerWrapper playerWrapper;
    /**
     * Its play order decides what next and previous pick, and it is empty until updateAudioList is
     * called.
     */
    private AudioList audioList = new AudioList();
    private SongInfo currentSong;
    /**
     * The cover sources of currentSong, looked up on the first cover load for that song and set
     * back to null by play.
     */
    private Map<CoverSourceType, Object> coverSources;
    /**
     * The Glide targets of the most recent notification, kept so their loads can be cancelled.
     */
    private NotificationTarget[] coverTargets = new NotificationTarget[0];
    private boolean shuffle;
    private boolean loop;
    private boolean loopOne;

    /**
     * The notification's buttons.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                resume();
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_NEXT.equals(action)) {
                // Counted as the user's choice, so it moves past the last song even without loop.
                playNext(true);
            } else if (ACTION_PREV.equals(action)) {
                playPrevious();
            } else if (ACTION_CLOSE.equals(action)) {
                close();
            } else if (ACTION_ACTIVITY.equals(action) && currentSong != null) {
                // NEW_TASK is required because the activity is started from a service context.
                Intent activity = new Intent(MusicService.this, PlaybackActivity.class);
                activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activity);
            }
        }
    };

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Held from the start, so the player's audio session exists before the first song.
        player = new MediaPlayer();
        // Registered before the receiver, so CmpDeviceService returns this service from the start.
        CmpDeviceService.setMusicService(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PREV);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_ACTIVITY);
        // From API 33, a receiver registered at run time must declare whether other apps may send
        // to it. NOT_EXPORTED accepts these actions only from within this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(actionReceiver);
        // close runs while the player is still alive, because it pauses the player before the
        // release below.
        close();
        player.release();
        sessionManager.release();
        playbackState = PlaybackState.INITIAL;
        // Only a registration that still points to this instance is cleared, so a newer service
        // registered in the meantime keeps its place.
        if (CmpDeviceService.getMusicService() == this) {
            CmpDeviceService.setMusicService(null);
        }
        super.onDestroy();
    }

    /**
     * Plays the song from its start on a new player. Playback begins in handlePrepared.
     */
    public void play(SongInfo song) {
        if (song == null) {
            return;
        }
        currentSong = song;
        coverSources = null;
        // The new player takes over the old player's session id before the old one is released, so
        // every song plays on the same audio session.
        MediaPlayer next = new MediaPlayer();
        next.setAudioSessionId(player.getAudioSessionId());
        player.release();
        player = next;
        // The state stays INITIAL until handlePrepared. Until then pause, seekTo and the position
        // getters do nothing while the song loads.
        playbackState = PlaybackState.INITIAL;
        // Spotify songs are played through a StreamPlayer that wraps the player; every other
        // source uses the player directly.
        if (song.getSourceType() == SourceType.SPOTIFY) {
            playerWrapper = new MediaPlayerWrapper(this, this, new StreamPlayer(this, player), song);
        } else {
            playerWrapper = new MediaPlayerWrapper(this, this, player, song);
        }
        playerWrapper.play();
        send(NowPlayingActivity.getRefreshHandler(), 0);
    }

    /**
     * Resumes the current song, or starts the queue when nothing was played yet.
     */
    public void play() {
        if (currentSong == null) {
            // songAt(0) is the first song in play order, or null for an empty queue, and play
            // ignores null.
            play(songAt(0));
        } else {
            resume();
        }
    }

    public void pause() {
        // Only a player in the PLAYING state is paused; in INITIAL the player may still be
        // preparing.
        if (playbackState == PlaybackState.PLAYING) {
            player.pause();
            playbackState = PlaybackState.PAUSED;
            onPlayingChanged(false);
        }
    }

    /**
     * Goes on where pause stopped; after an error or a stop the current song starts again.
     */
    public void resume() {
        if (playbackState == PlaybackState.PAUSED) {
            player.start();
            playbackState = PlaybackState.PLAYING;
            onPlayingChanged(true);
        } else if (playbackState == PlaybackState.INITIAL && currentSong != null) {
            play(currentSong);
        }
    }

    /**
     * The next song in the play order. fromUser (a button) always moves on, also past the end
     * and in loop one mode; a song's end (false) stops after the last song unless loop is on.
     */
    public void playNext(boolean fromUser) {
        int size = audioList.getPlayOrder().size();
        if (size == 0) {
            return;
        }
        // Example: with 5 songs and the current song at order 4, wraps is true. A song ending
        // without loop only pauses, while the next button plays order 0.
        int order = audioList.getOrderOfSong(currentSong);
        boolean wraps = order >= size - 1;
        if (wraps && !loop && !fromUser) {
            // The last song ended: the player stays at its end, and play starts it again.
            playbackState = PlaybackState.PAUSED;
            onPlayingChanged(false);
            return;
        }
        // If getOrderOfSong gives -1, getNextSong asks for songAt(0), the first song.
        play(getNextSong());
        // Loop one and a song with no place in the order both rebuild the carousel. Otherwise the
        // scroll handler gets 2 when wrapping to the first song and 1 for a step forward.
        if (loopOne || order < 0) {
            send(PlaybackActivity.getRefreshCarouselHandler(), 0);
        } else {
            send(PlaybackActivity.getScrollHandler(), wraps ? 2 : 1);
        }
    }

    public void playPrevious() {
        if (audioList.getPlayOrder().isEmpty()) {
            return;
        }
        int order = audioList.getOrderOfSong(currentSong);
        play(getPreviousSong());
        // From order 0 the previous song is the last one, so the carousel is rebuilt instead of
        // scrolled. The scroll handler gets 0 for a step back, against 1 and 2 from playNext.
        if (loopOne || order <= 0) {
            send(PlaybackActivity.getRefreshCarouselHandler(), 0);
        } else {
            send(PlaybackActivity.getScrollHandler(), 0);
        }
    }

    /**
     * The song after the current one in the play order, the first after the last.
     */
    public SongInfo getNextSong() {
        return songAt(audioList.getOrderOfSong(currentSong) + 1);
    }

    /**
     * The song before the current one in the play order, the last before the first.
     */
    public SongInfo getPreviousSong() {
        int order = audioList.getOrderOfSong(currentSong);
        // A negative order is passed as -1, the same value as a step back from order 0, and songAt
        // maps -1 to the last song in the order.
        return songAt(order < 0 ? -1 : order - 1);
    }

    private SongInfo songAt(int order) {
        List<Integer> playOrder = audioList.getPlayOrder();
        if (playOrder.isEmpty()) {
            return null;
        }
        int size = playOrder.size();
        // The double modulo keeps any order in range. With 5 songs, -1 gives ((-1 % 5) + 5) % 5 =
        // 4 and 5 gives 0. The result indexes the play order, and that entry indexes the list.
        return audioList.getList().get(playOrder.get(((order % size) + size) % size));
    }

    public void seekTo(int millis) {
        // A seek is passed on only to a prepared player, and the session gets the new position
        // with the current play state.
        if (isPrepared()) {
            player.seekTo(millis);
            sessionManager.setPlaying(isPlaying(), millis);
        }
    }

    public int getDuration() {
        // Returns 0 while a song loads and after an error.
        return isPrepared() ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.PLAYING;
    }

    private boolean isPrepared() {
        return playbackState == PlaybackState.PLAYING || playbackState == PlaybackState.PAUSED;
    }

    public SongInfo getCurrentSong() {
        return currentSong;
    }

    public AudioList getAudioList() {
        return audioList;
    }

    /**
     * A new queue, played in the order it gives (so shuffle is off).
     */
    public void updateAudioList(AudioList audioList) {
        // The given object itself is kept. Shuffle is cleared so that isShuffle matches the order
        // the queue brings.
        this.audioList = audioList;
        shuffle = false;
        send(PlaybackActivity.getRebuildCarouselHandler(), 0);
    }

    /**
     * On: a random order that starts with the current song. Off: the queue's list order.
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        // The previous order is kept so that a new shuffle can be checked against it.
        List<Integer> before = audioList.getPlayOrder();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < audioList.getList().size(); i++) {
            order.add(i);
        }
        if (shuffle) {
            // indexOf matches through SongInfo's equals and gives -1 when the song is not in the
            // list. In that case no song is pinned to the front.
            int current = currentSong == null ? -1 : audioList.getList().indexOf(currentSong);
            do {
                Collections.shuffle(order);
                if (current >= 0) {
                    // The song is removed by value, not by index, and then put first, so playback
                    // goes on from the front of the new order.
                    order.remove(Integer.valueOf(current));
                    order.add(0, current);
                }
                // Three songs or more can always come out in a new order.
            } while (order.size() > 2 && order.equals(before));
        }
        // Turning shuffle off also lands here, with the plain order 0 to n-1.
        audioList.setPlayOrder(order);
        send(PlaybackActivity.getRebuildCarouselHandler(), 0);
        send(NowPlayingActivity.getRefreshHandler(), 0);
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        send(NowPlayingActivity.getRefreshHandler(), 0);
    }

    public boolean isLoopOne() {
        return loopOne;
    }

    /**
     * Loop one plays the current song again when it ends; the carousel then holds only it.
     */
    public void setLoopOne(boolean loopOne) {
        // The carousel is rebuilt only on a real change, while the now-playing screen is refreshed
        // either way.
        if (this.loopOne != loopOne) {
            this.loopOne = loopOne;
            send(PlaybackActivity.getRefreshCarouselHandler(), 0);
        }
        send(NowPlayingActivity.getRefreshHandler(), 0);
    }

    /**
     * The player of the current song; before the first song, the one that holds the audio
     * session.
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    public void handlePrepared(MediaPlayer mp) {
        // A player that play replaced while it was preparing has already been released. Its late
        // callback must not start it or change the state.
        if (mp != player) {
            return;
        }
        mp.start();
        playbackState = PlaybackState.PLAYING;
        onPlayingChanged(true);
        // The widget's cover is loaded only when the bubble setting is on.
        if (CmpDeviceService.getSettings().isBubbleEnabled()) {
            AudioWidgetManager.loadCover(currentSong);
        }
        // The duration in milliseconds is sent to the progress handler as the message's what
        // value.
        send(PlaybackActivity.getProgressHandler(), mp.getDuration());
    }

    public void handleCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // Loop one restarts the song through play, which builds a fresh player instead of seeking
        // back to 0.
        if (loopOne) {
            play(currentSong);
        } else {
            // false means that after the last song without loop, playback pauses instead of
            // wrapping.
            playNext(false);
        }
    }

    /**
     * The song stops; play tries it again. Returns true: the error is handled, so the player
     * does not report a completion as well.
     */
    public boolean handleError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            Log.e(TAG, "Player error " + what + "/" + extra);
            // The song is left INITIAL, so isPrepared is false and the position getters return 0
            // until it is played again.
            playbackState = PlaybackState.INITIAL;
            onPlayingChanged(false);
        }
        return true;
    }

    /**
     * The notification's close: pauses, removes the notification and hides the widget.
     */
    private void close() {
        pause();
        // Pending cover loads are cancelled first, so none of them posts the notification again
        // after it has been removed.
        clearCoverTargets();
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // The widget is hidden only after a song has been played, since playerWrapper is null
        // before that.
        if (playerWrapper != null) {
            AudioWidgetManager.hideWidget();
        }
    }

    private void onPlayingChanged(boolean playing) {
        showNotification(playing);
        // getCurrentPosition gives 0 when the player is not prepared, as after an error.
        sessionManager.setPlaying(playing, getCurrentPosition());
        updateWidget(playing);
        send(PlaybackActivity.getRefreshHandler(), 0);
        send(NowPlayingActivity.getControllerHandler(), 0);
    }

    /**
     * Foreground while playing; paused, the notification stays but the service may be stopped.
     */
    private void showNotification(boolean playing) {
        // There is nothing to show before the first song has been played.
        if (playerWrapper == null) {
            return;
        }
        NotificationHelper helper = playerWrapper.getNotificationHelper();
        // Cover loads for the previous notification are cancelled before the helper builds the new
        // one.
        clearCoverTargets();
        helper.showNotification(playing);
        Notification notification = helper.getNotification();
        if (playing) {
            // Foreground while playing. stopForeground(false) keeps the notification on screen,
            // and notify then posts the paused version under the same id.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
        // Both targets are kept so that the next update or close can cancel their loads.
        coverTargets = new NotificationTarget[]{helper.getCollapsedTarget(), helper.getExpandedTarget()};
        for (NotificationTarget target : coverTargets) {
            loadCover(target);
        }
    }

    /**
     * Cover loads still running for an older notification would post it again when they end.
     */
    private void clearCoverTargets() {
        for (NotificationTarget target : coverTargets) {
            if (target != null) {
                Glide.clear(target);
            }
        }
        coverTargets = new NotificationTarget[0];
    }

    private void loadCover(NotificationTarget target) {
        if (target == null || currentSong == null) {
            return;
        }
        // Looked up once per song, since play sets this back to null.
        if (coverSources == null) {
            coverSources = AlbumArtLoader.getCoverSources(currentSong);
        }
        // Order of preference: a ready bitmap is used at once, then a URL, a byte array and a
        // resource id are each loaded through Glide. With none of these, no cover is loaded.
        if (coverSources.containsKey(CoverSourceType.BITMAP)) {
            target.onResourceReady((Bitmap) coverSources.get(CoverSourceType.BITMAP), null);
            return;
        }
        BitmapTypeRequest<?> request;
        if (coverSources.containsKey(CoverSourceType.URL)) {
            request = Glide.with(getApplicationContext()).load((String) coverSources.get(CoverSourceType.URL)).asBitmap();
        } else if (coverSources.containsKey(CoverSourceType.BYTE_ARRAY)) {
            request = Glide.with(getApplicationContext()).load((byte[]) coverSources.get(CoverSourceType.BYTE_ARRAY)).asBitmap();
        } else if (coverSources.containsKey(CoverSourceType.RESOURCE)) {
            request = Glide.with(getApplicationContext()).load((Integer) coverSources.get(CoverSourceType.RESOURCE)).asBitmap();
        } else {
            return;
        }
        // Both the collapsed and the expanded target load at the expanded cover size,
        // center-cropped.
        int size = getResources().getDimensionPixelSize(R.dimen.notification_exp_cover_size);
        request.override(size, size).centerCrop().into(target);
    }

    /**
     * Shows the floating widget while playing (when the bubble setting is on) and keeps its
     * play state; the first time it shows, MainActivity runs its tutorial.
     */
    private void updateWidget(boolean playing) {
        if (playing) {
            // The flag is read before showWidget and again after it. The tutorial runs only when
            // the flag was set before and is cleared after, and only if MainActivity has an
            // instance.
            boolean firstShow = CmpDeviceService.getSettings().isFirstShow();
            AudioWidgetManager.showWidget();
            if (firstShow && !CmpDeviceService.getSettings().isFirstShow() && MainActivity.getInstance() != null) {
                MainActivity.getInstance().showWidgetTutorial();
            }
            AudioWidgetManager.startWidget();
        } else {
            AudioWidgetManager.pauseWidget();
        }
    }

    private static void send(Handler handler, int what) {
        // A null handler drops the message.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * The media session: the system's player controls see the song's title, artist, cover and
     * play state. Needs API 21; before that it only keeps them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class SessionManager {
        private MediaSession session;
        private String title;
        private String artist;
        private Bitmap cover;

        public void setContext(Context context) {
            // The session is created once; later calls, and every call below API 21, do nothing.
            if (session != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            session = new MediaSession(context, TAG);
            session.setActive(true);
            updateMetadata();
        }

        /**
         * Each setter stores its value even without a session, so a later setContext publishes
         * what was set before.
         */
        public void setTitle(String title) {
            this.title = title;
            updateMetadata();
        }

        public void setArtist(String artist) {
            this.artist = artist;
            updateMetadata();
        }

        public void setCover(Bitmap cover) {
            this.cover = cover;
            updateMetadata();
        }

        /**
         * Speed 1 while playing and 0 when paused, with the player's position in milliseconds.
         */
        void setPlaying(boolean playing, long position) {
            if (session == null) {
                return;
            }
            session.setPlaybackState(new android.media.session.PlaybackState.Builder()
                    .setState(playing ? android.media.session.PlaybackState.STATE_PLAYING
                            : android.media.session.PlaybackState.STATE_PAUSED, position, playing ? 1f : 0f)
                    .build());
        }

        private void updateMetadata() {
            if (session == null) {
                return;
            }
            session.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, cover)
                    .build());
        }

        /**
         * After a release, setContext can build a new session.
         */
        void release() {
            if (session != null) {
                session.release();
                session = null;
            }
        }
    }
}
