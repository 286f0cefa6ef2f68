/*
 * Robolectric tests of the floating player window that the music service shows while a song plays,
 * with native graphics so cover pixels can be read. setUp gives the service two local songs
 * directly, only the first with a solid red cover, so the tests tell the cover from the default.
 * play() starts playback and waits for the overlay window. The helpers take the widget apart by
 * child index: 0 is the album image, 1 the button row, in which 1 is play/pause and 2 is next.
 * tip() reads the tutorial from the last child of the activity's decor view.
 */
package mree.cloud.music.player;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.*;
import android.widget.*;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import mree.cloud.music.player.app.act.*;
import mree.cloud.music.player.app.prefs.PrefsNames;
import mree.cloud.music.player.app.services.*;
import mree.cloud.music.player.common.model.*;
import mree.cloud.music.player.common.ref.SourceType;
import mree.play.from.cloudist.app.R;

import static mree.cloud.music.player.AppHost.*;
import static org.junit.Assert.*;

/** The floating player: shown while a song plays, its buttons, its position, its tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private MainActivity main;
    private MusicService service;
    /**
     * Two songs, so the next button has somewhere to go.
     */
    private final SongInfo[] songs = {new SongInfo(), new SongInfo()};

    @Before
    public void setUp() throws Exception {
        // Every source reports 60000 ms and no preparation delay, so the 64-byte files play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        main = launch();
        service = CmpDeviceService.getMusicService();
        File dir = Files.createTempDirectory("music").toFile(), red = new File(dir, "red.png");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // A 40×40 all-red PNG, so the centre pixel read by coverPixel is red exactly when this
        // cover shows.
        b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(red));
        for (int i = 0; i < 2; i++) {
            songs[i].setId("s" + i);
            songs[i].setTitle("Song " + i);
            songs[i].setSourceType(SourceType.LOCAL);
            songs[i].setPath(dir + "/" + i + ".mp3");
            // The bytes only make the path exist; playback goes through the shadow player.
            Files.write(Paths.get(songs[i].getPath()), new byte[64]);
        }
        songs[0].setThumbnail(red.getPath());
        // The queue is handed straight to the service, with no database rows behind these songs.
        service.updateAudioList(new AudioList(Arrays.asList(songs)));
    }

    @After
    public void tearDown() {
        shutdown();
    }

    @Test
    public void showsExpandedWithCoverAndPauseAndNextActOnPlayer() throws Exception {
        ViewGroup w = play();
        assertEquals(View.VISIBLE, w.getChildAt(1).getVisibility());
        assertEquals("Pause", "" + button(w, 1).getText());
        // The cover appears after the widget does, so the test waits for it instead of asserting
        // at once.
        waitFor(() -> coverPixel(w) == Color.RED);
        button(w, 1).performClick();
        assertFalse(service.getPlayer().isPlaying());
        assertEquals("Play", "" + button(w, 1).getText());
        button(w, 1).performClick();
        assertTrue(service.getPlayer().isPlaying());
        assertEquals("Pause", "" + button(w, 1).getText());
        button(w, 2).performClick();
        waitFor(() -> service.isPlaying() && songs[1].equals(service.getCurrentSong()));
        waitFor(() -> coverPixel(w) != Color.RED); // no picture: the default cover
    }

    @Test
    public void albumTapOpensPlayback() throws Exception {
        play().getChildAt(0).performClick();
        // The songs are in no table, so they have no status: the queue opens without it.
        ((PlaybackActivity) next()).findViewById(R.id.btnNowPlaying).performClick();
        assertTrue(next() instanceof NowPlayingActivity);
    }

    @Test
    public void buttonsActOnTheServiceRunningNow() throws Exception {
        play();
        // The system starts the service again; the widget built for the first one stays.
        service = Robolectric.buildService(MusicService.class).create().get();
        service.updateAudioList(new AudioList(Arrays.asList(songs)));
        // play() on the new service reuses the existing overlay, and its pause must stop the new
        // service's player.
        button(play(), 1).performClick();
        assertFalse(service.getPlayer().isPlaying());
    }

    @Test
    public void movedPositionIsStoredAndUsedNextShow() throws Exception {
        View album = play().getChildAt(0);
        // Actions 0, 2 and 1 are down, move and up; the move and up events sit at (210, 310), 200
        // right and 300 down from the down event at (10, 10).
        for (int a : new int[]{0, 2, 1}) { // down, move, up: dragged by (200, 300)
            int d = a == 0 ? 0 : 200;
            album.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10 + d, 10 + d * 3 / 2, 0));
        }
        // The drag of (200, 300) leaves the stored bubble position at (300, 400).
        assertEquals(300, CmpDeviceService.getSettings().getBubbleX());
        assertEquals(400, CmpDeviceService.getSettings().getBubbleY());
        Point moved = at(widget());
        close();
        // The window shown after close and play again opens where the drag left it.
        assertEquals(moved, at(play()));
    }

    @Test
    public void bubbleSettingOffShowsNothing() throws Exception {
        CmpDeviceService.getPrefsStorage().getPreferences().edit().putBoolean(PrefsNames.BUBBLE_ENABLED, false).commit();
        // With the bubble preference off, playback still starts but neither the widget nor the
        // tutorial shows.
        service.play();
        waitFor(service::isPlaying);
        assertNull(widget());
        assertNull(tip());
    }

    @Test
    public void tutorialShowsFourStepsOnFirstShowOnly() throws Exception {
        play();
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        int steps = 0;
        // Taps 25 px past the screen centre until no TapTargetView is on top; the cap of 9 stops a
        // tutorial that never closes from looping forever.
        for (View v; (v = tip()) != null && steps < 9; idle(), steps++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 1, dm.widthPixels / 2 + 25, dm.heightPixels / 2 + 25, 0));
        }
        assertEquals(4, steps);
        close();
        play();
        // After close, the second show has no tutorial.
        assertNull(tip());
    }

    private ViewGroup play() throws Exception {
        service.play();
        // Playback can start before the overlay window is added, so the wait covers both.
        waitFor(() -> service.isPlaying() && widget() != null);
        return widget();
    }

    /** The notification's close button. */
    private void close() {
        // Closing goes through the service's broadcast action, and the widget's window must be
        // gone afterwards.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MusicService.ACTION_CLOSE));
        idle();
        assertNull(widget());
    }

    private static TextView button(ViewGroup w, int i) {
        return (TextView) ((ViewGroup) w.getChildAt(1)).getChildAt(i);
    }

    private static int coverPixel(ViewGroup w) {
        Bitmap b = ((BitmapDrawable) ((ImageView) w.getChildAt(0)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static ViewGroup widget() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // The widget is the first window of overlay type; null when none is open.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    private static Point at(View w) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
        return new Point(p.x, p.y);
    }

    private View tip() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Only the topmost decor child counts, since the tutorial is checked by whether it is on
        // top.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? last : null;
    }
}
