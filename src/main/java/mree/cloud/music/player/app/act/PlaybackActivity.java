/*
 * Shows the song the music service is playing, with its title, artist and album, a seek bar, a
 * countdown of the time left, playback buttons and a swipeable carousel of the queue. Other
 * components drive the screen by posting to five static main-looper handlers. These start the seek
 * bar over for a new track, sync the controls, scroll the carousel or rebuild it. A swipe on the
 * carousel reaches onCurrentItemChanged, which compares the new position with the recorded one and
 * asks the service for the next or previous song. Scrolls made by code set a flag first, so their
 * callback does not change the song a second time. The static countdown timer is cancelled and
 * replaced each time startCountdown runs.
 */
package mree.cloud.music.player.app.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mree.cloud.music.player.app.ads.admob.banner.AdBannerLoader;
import mree.cloud.music.player.app.act.adapter.QueueAdapter;
import mree.cloud.music.player.app.util.PlaybackTimer;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.services.MusicService;
import mree.cloud.music.player.app.views.ScrollTextView;
import mree.cloud.music.player.common.model.AudioList;
import mree.cloud.music.player.common.model.SongInfo;
import mree.play.from.cloudist.app.R;

/**
 * Implements onCurrentItemChanged, which turns carousel position changes into next or previous
 * track requests.
 */
public class PlaybackActivity extends AppCompatActivity implements DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>
{
    private static final String TAG = PlaybackActivity.class.getSimpleName();
    //Handlers
    private static Handler progressHandler;
    private static Handler refreshHandler;
    private static Handler scrollHandler;
    private static Handler refreshCarouselHandler;
    private static Handler rebuildCarouselHandler;

    //Services and UI helper
    private MusicService musicService;
    /**
     * Static and replaced by each rebuildCarousel, so it always refers to the carousel most
     * recently put in the layout. onDestroy sets it to null.
     */
    private static DiscreteScrollView carousel;
    private QueueAdapter queueAdapter;

    //Ui variables
    private static final SimpleDateFormat timeFormat
            = new SimpleDateFormat("mm:ss");
    static
    {
        // The finished label formats zero milliseconds, which reads 00:00 only in UTC.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    //-25 marks that no carousel position is known yet
    private static int carouselPosition = 0;
    /**
     * Track length in whole seconds, also used as the seek bar maximum. Integer division drops the
     * remainder, so 240500 ms gives 240.
     */
    private int durationSeconds;
    /**
     * Set just before a scroll made by code. It is cleared by the next carousel callback or by
     * rebuildCarousel.
     */
    private boolean scrollingProgrammatically;

    //Layouts
    private RelativeLayout carouselLayout;

    //Ui elements
    private ScrollTextView titleView;
    private TextView albumView;
    private TextView artistView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageButton prevButton, playButton, nextButton, shuffleButton, repeatButton, nowPlayingButton;
    private ImageButton  downButton;


    //countdown timer for timer
    private static PlaybackTimer countdownTimer;

    //variables
    private boolean shuffle;
    private boolean loopOne;
    private boolean shuffleInitial;

    /**
     * These getters return null until some instance has run onCreate. They keep returning the last
     * instance's handlers after it is destroyed, because nothing here clears the static fields.
     */
    public static Handler getProgressHandler()
    {
        return progressHandler;
    }
    public static Handler getRefreshHandler()
    {
        return refreshHandler;
    }
    public static Handler getScrollHandler()
    {
        return scrollHandler;
    }
    public static Handler getRefreshCarouselHandler()
    {
        return refreshCarouselHandler;
    }
    public static Handler getRebuildCarouselHandler()
    {
        return rebuildCarouselHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before the layout is inflated so that the inflated views use it.
        setTheme(ThemeUtils.getThemeResId(true));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        ViewHelper.applyStyle(findViewById(R.id.activity_playback));
        // Resets the sentinel so that the first carousel callback after creation only records a
        // position.
        carouselPosition = -25;
        // An exception anywhere in setup is only logged, and any handler after the failing step
        // stays unassigned.
        try
        {
            AdView adView = (AdView) findViewById(R.id.adView);
            AdBannerLoader.loadBanner(getApplicationContext(), adView, getString(R.string.banner_ad_id));
            // Each launch extra falls back to false when the intent does not carry it.
            shuffle = getIntent().getBooleanExtra("shuffle",false);
            shuffleInitial = getIntent().getBooleanExtra("shuffle", false);
            loopOne = getIntent().getBooleanExtra("loop_one", false);
            // initViews dereferences this service at once, so a null here ends the setup in the
            // catch below.
            musicService = CmpDeviceService.getMusicService();
            initViews();
            updateControls();

            // msg.what holds the new track's length in milliseconds. The handler starts the bar
            // and the countdown over and shows the pause icon, treating the new track as playing.
            progressHandler = new Handler(Looper.getMainLooper())
            {
                public void handleMessage(Message msg)
                {
                    try
                    {
                        setTrackDuration(msg.what);
                        playButton.setImageResource(R.drawable.ic_pause_white);
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "" + e.getMessage());
                    }

                }
            };

            refreshHandler = new Handler(Looper.getMainLooper())
            {
                public void handleMessage(Message msg)
                {
                    try
                    {
                        updateControls();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "" + e.getMessage());
                    }
                }
            };

            // what 1 scrolls one item forward, 2 scrolls to the first item and 3 rebuilds the
            // carousel. Zero or a negative value scrolls one item back, and other positive values
            // do nothing.
            scrollHandler = new Handler(Looper.getMainLooper())
            {
                public void handleMessage(Message msg)
                {
                    try
                    {
                        // This flags the next carousel callback as caused by code rather than by a
                        // swipe, so the next callback skips one song change. The scroll runs here, on
                        // the main looper that the views need.
                        scrollingProgrammatically = true;

                        // The runnable is run directly on this handler's thread, not posted, so
                        // the scroll happens before handleMessage returns.
                        new Runnable()
                        {
                            final int action = msg.what;
                            public void run()
                            {
                                if(action > 0)
                                {
                                    switch(action)
                                    {
                                        case 1:
                                            carousel.smoothScrollToPosition(carouselPosition + 1);
                                            break;
                                        case 2:
                                            carousel.smoothScrollToPosition(0);
                                            break;
                                        case 3:
                                            rebuildCarousel();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                else
                                {
                                    // Going back from the first item wraps to the last. With
                                    // position 0 and ten songs, the position becomes 10 and the
                                    // scroll goes to 9.
                                    carouselPosition = carouselPosition <=0?musicService.getAudioList().getList().size():carouselPosition;
                                    carousel.smoothScrollToPosition(carouselPosition - 1);
                                }
                            }
                        }.run();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "" + e.getMessage());
                    }
                }
            };

            // The listener is detached from the old carousel so that it raises no song change
            // while being dropped; rebuildCarousel attaches it to the new one.
            refreshCarouselHandler = new Handler(Looper.getMainLooper())
            {
                public void handleMessage(Message msg)
                {
                    try
                    {
                        carousel.removeOnItemChangedListener(PlaybackActivity.this);
                        rebuildCarousel();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "" + e.getMessage());
                    }
                }
            };

            // Same steps as the refresh handler: detach the listener from the current carousel,
            // then rebuild.
            rebuildCarouselHandler = new Handler(Looper.getMainLooper())
            {
                public void handleMessage(Message msg)
                {
                    try
                    {
                        carousel.removeOnItemChangedListener(PlaybackActivity.this);
                        rebuildCarousel();
                    }
                    catch(Exception e)
                    {
                        Log.e(TAG, "" + e.getMessage());
                    }
                }
            };

        }
        catch(Exception e)
        {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Runs from onCreate and again from every onResume, so the carousel is rebuilt and all
     * listeners and the countdown are replaced each time. carouselLayout must be found before
     * rebuildCarousel, which adds the new carousel to it.
     */
    private void initViews()
    {

        RelativeLayout root = findViewById(R.id.rootLayout);
        titleView = (ScrollTextView) findViewById(R.id.tvName);
        titleView.setText(musicService.getCurrentSong().getTitle());
        titleView.startScroll();
        artistView = (TextView) findViewById(R.id.tvArtist);
        artistView.setText(musicService.getCurrentSong().getArtist());
        albumView = (TextView) findViewById(R.id.tvAlbum);
        albumView.setText(musicService.getCurrentSong().getAlbum());

        carouselLayout = (RelativeLayout) findViewById(R.id.carouselLayout);
        rebuildCarousel();
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        // Seek bar units are whole seconds, so progress 95 means 95 s into the track.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user seek. Progress set by code, such as each countdown tick,
                // does not.
                if(fromUser)
                {
                    // The service is given milliseconds, so 95 becomes 95000.
                    musicService.seekTo(progress * 1000);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The countdown restarts from the remaining time, paused while playback is. With
                // 240 s total and a drag to 95, it restarts from 145000 ms.
                startCountdown((durationSeconds - lastProgress) * 1000);
                if(!musicService.isPlaying())
                    countdownTimer.pause();
            }
        });
        durationView = (TextView)findViewById(R.id.duration);
        // This sets the maximum and starts a countdown from the full length. The next lines then
        // set progress and restart the countdown from the time left.
        setTrackDuration(musicService.getDuration());
        int position = musicService.getCurrentPosition();
        // With 95000 ms played of 240000, progress becomes 95 and the countdown restarts from
        // 145000 ms.
        seekBar.setProgress(position/1000);
        startCountdown(((durationSeconds*1000) - position));
        prevButton = (ImageButton) findViewById(R.id.tb_prev);
        playButton = (ImageButton) findViewById(R.id.tb_play);
        nextButton = (ImageButton) findViewById(R.id.tb_next);
        shuffleButton = (ImageButton) findViewById(R.id.tb_shuffle);
        repeatButton = (ImageButton) findViewById(R.id.tb_refresh);

        // Previous and next only pause the countdown; it is not restarted for the new song here.
        // The labels are updated at once from the service's current song.
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                musicService.playPrevious();
                countdownTimer.pause();
                updateSongInfo();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                musicService.playNext(true);
                if(countdownTimer !=null)
                    countdownTimer.pause();
                updateSongInfo();
            }
        });
        // The icon shows the action the button will take next: pause while playing, play while
        // paused. A paused countdown is resumed, and any other countdown is started.
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //set the button action
                //if currently in playback, pause
                if(musicService.isPlaying())
                {
                    musicService.pause();
                    playButton.setImageResource(R.drawable.ic_play_white);
                    if(countdownTimer !=null)
                        countdownTimer.pause();
                }
                //otherwise resume playback
                else
                {
                    musicService.resume();
                    playButton.setImageResource(R.drawable.ic_pause_white);
                    if(countdownTimer !=null)
                    {
                        if(countdownTimer.isPaused())
                            countdownTimer.resume();
                        else
                            countdownTimer.start();
                    }
                }
            }
        });
        // Shuffle state lives only in the service, and the icon turns green while it is on.
        shuffleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                //toggle member shuffle
                if(musicService.isShuffle()){
                    musicService.setShuffle(false);
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_white);
                }
                else
                {
                    musicService.setShuffle(true);
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_green);
                }

            }
        });
        // Each tap cycles the repeat mode from repeat-one to repeat-all, then to off, then back to
        // repeat-one, updating both service flags and the icon.
        repeatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(musicService.isLoopOne())
                {
                    musicService.setLoopOne(false);
                    musicService.setLoop(true);
                    repeatButton.setImageResource(R.drawable.ic_loop_green);
                }
                else
                {
                    if(musicService.isLoop())
                    {
                        musicService.setLoopOne(false);
                        musicService.setLoop(false);
                        repeatButton.setImageResource(R.drawable.ic_loop_white);
                    }
                    else
                    {
                        musicService.setLoopOne(true);
                        musicService.setLoop(true);
                        repeatButton.setImageResource(R.drawable.ic_loop_one);
                    }
                }
            }
        });
        downButton = (ImageButton) findViewById(R.id.btnDown);
        downButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Opens the now-playing screen on top of this one without finishing this activity.
        nowPlayingButton = (ImageButton) findViewById(R.id.btnNowPlaying);
        nowPlayingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PlaybackActivity.this, NowPlayingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * This replaces the carousel with a new one listing the queue in play order and scrolls it to
     * the current song. The recorded position and the scroll flag are reset, so the first callback
     * from the new carousel does not change the song and the next swipe does.
     */
    private void rebuildCarousel()
    {
        carouselPosition = -25;
        scrollingProgrammatically = false;
        if(carousel != null)
        {
            // The old carousel's child views are cleared before it is replaced below.
            carousel.removeAllViews();
        }
        carousel = new DiscreteScrollView(this);
        carousel.setOrientation(DSVOrientation.HORIZONTAL);
        carousel.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        carousel.addOnItemChangedListener(this);
        carousel.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.75f).build());
        carousel.setItemTransitionTimeMillis(150);
        carousel.setOffscreenItems(5);
        List<SongInfo> carouselSongs = new ArrayList<>();
        int position = -25;

        // In repeat-one mode the carousel holds just the current song, and onCurrentItemChanged
        // ignores swipes then.
        if(musicService.isLoopOne())
        {
            carouselSongs.add(musicService.getCurrentSong());
        }
        else
        {
            AudioList queue = musicService.getAudioList();
            // Play order entries are indices into the song list. With play order [2,0,1], the
            // items are list[2], list[0] and list[1]; if list[0] is playing, position becomes 1.
            for(int p = 0; p < queue.getPlayOrder().size(); p++)
            {
                Integer playIndex = queue.getPlayOrder().get(p);
                SongInfo song = queue.getList().get(playIndex);
                carouselSongs.add(song);
                // If several entries share the current song's id, the last match wins.
                if(song.getId() == musicService.getCurrentSong().getId())
                    position = p;
            }
        }
        queueAdapter = new QueueAdapter(carouselSongs);
        carousel.setAdapter(queueAdapter);
        // When the current song is not found, the carousel stays at its first item.
        if(position !=-25)
            carousel.scrollToPosition(position);
        // The layout is emptied first so that it only ever holds the newest carousel.
        carouselLayout.removeAllViews();
        carouselLayout.addView(carousel);
    }

    /**
     * Syncs every control with the service. The order is repeat and shuffle icons, seek bar range
     * and progress, a fresh countdown from the time left, the play state, and then the labels.
     */
    private void updateControls()
    {
        if(musicService.isLoopOne())
            repeatButton.setImageResource(R.drawable.ic_loop_one);
        else if(musicService.isLoop())
            repeatButton.setImageResource(R.drawable.ic_loop_green);
        else repeatButton.setImageResource(R.drawable.ic_loop_white);

        if(musicService.isShuffle())
            shuffleButton.setImageResource(R.drawable.ic_shuffle_green);
        else
            shuffleButton.setImageResource(R.drawable.ic_shuffle_white);
        int duration = musicService.getDuration();
        int position = musicService.getCurrentPosition();
        durationSeconds = duration/1000;
        seekBar.setMax(durationSeconds);
        seekBar.setProgress(position / 1000);
        // With 240000 ms long and 95000 played, the countdown starts from 145000 ms.
        startCountdown(duration - position);

        //show if player is 'playing'
        if(musicService.isPlaying())
        {
            playButton.setImageResource(R.drawable.ic_pause_white);
            // startCountdown above has just created a timer, so this branch normally calls start.
            if(!countdownTimer.isPaused())
                countdownTimer.start();
            else
                countdownTimer.resume();

        }
        else
        {
            playButton.setImageResource(R.drawable.ic_play_white);
            countdownTimer.pause();
        }
        updateSongInfo();
    }

    private void updateSongInfo()
    {
        titleView.setText(musicService.getCurrentSong().getTitle());
        albumView.setText(musicService.getCurrentSong().getAlbum());
        artistView.setText(musicService.getCurrentSong().getArtist());
    }

    /**
     * A swipe to a higher position plays the next song, and one to a lower position plays the
     * previous song; an equal position does nothing. Moving from item 3 to item 4 therefore plays
     * the next song. Callbacks are ignored while the sentinel is recorded or in repeat-one mode. A
     * callback caused by code clears the flag instead.
     */
    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder currentItemHolder, int adapterPosition)
    {
        if(PlaybackActivity.carouselPosition != -25 && !musicService.isLoopOne())
        {
            if(!scrollingProgrammatically)
            {
                if(PlaybackActivity.carouselPosition < adapterPosition)
                {
                    //next
                    musicService.play(musicService.getNextSong());
                }
                else if(PlaybackActivity.carouselPosition > adapterPosition)
                {
                    //prev
                    musicService.play(musicService.getPreviousSong());
                }
            }
            else
            {
                scrollingProgrammatically = false;
            }
        }
        // The position is recorded in every case, so the first callback after a reset replaces the
        // sentinel with a real position.
        PlaybackActivity.carouselPosition = adapterPosition;
    }

    /**
     * duration is in milliseconds. The bar starts at zero with the track's whole seconds as its
     * maximum, and the countdown starts from the full length.
     */
    public void setTrackDuration(int duration)
    {
        seekBar.setProgress(0);
        durationSeconds = duration/1000;
        seekBar.setMax(durationSeconds);
        startCountdown(duration);
    }

    /**
     * Any running countdown is cancelled first, so only one timer ever updates the label and the
     * bar.
     */
    public void startCountdown(int startMillis)
    {
        if(countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = new PlaybackTimer(startMillis, 1000, true)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {

                // Below one hour the label is mm:ss, and from one hour up the minutes take three
                // digits. 145000 ms shows 02:25, and 3725000 ms shows 062:05.
                String hms = (millisUntilFinished < 3600000) ? String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                        :
                        String.format("%03d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                durationView.setText(hms);
                // Each tick moves the bar forward by one unit, that is one second.
                seekBar.setProgress(seekBar.getProgress()+1);

            }

            @Override
            public void onFinish()
            {
                durationView.setText(timeFormat.format(new Date(0)));
            }
        };
        countdownTimer.start();

    }
    /**
     * Static state is cleared so that a later instance does not use this activity's carousel.
     * onCreate sets the sentinel again anyway.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        carousel = null;
        queueAdapter = null;
        carouselPosition = 0;
        carouselLayout = null;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * initViews rebuilds the views from the service's current state. updateControls then syncs the
     * icons and the countdown.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        initViews();
        updateSongInfo();
        updateControls();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

}
