/*
 * Tests playback through MusicService, with Robolectric's MediaPlayer shadow in place of a real
 * player. setUp writes three local files, stores them as songs s1 to s3 on one local account and
 * opens that account's song list. Tests then play by tapping rows, and playing checks which file
 * the player was given. Playback is driven from the notification, PlaybackActivity's buttons and
 * the now-playing queue screen, and file(i) maps song number i to its path. setUp calls tearDown
 * first, so anything an earlier test left is cleared before launch.
 */
package mree.cloud.music.player;

import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.woxthebox.draglistview.DragListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import mree.cloud.music.player.app.act.*;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.*;
import mree.cloud.music.player.common.model.*;

import static mree.play.from.cloudist.app.R.drawable.*;
import static mree.play.from.cloudist.app.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private MainActivity main;
	private MusicService ms;
	private String dir;

	@Before
	public void setUp() throws Exception {
		// Every source reports a length of 60000 ms, long enough for the seek checks.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A song's file descriptor reads as the file's content: its path.
		DataSource.setFileDescriptorTransform((fd, off) -> new Scanner(new FileInputStream(fd)).nextLine());
		tearDown();
		main = AppHost.launch();
		ms = CmpDeviceService.getMusicService();
		dir = Files.createTempDirectory("music") + "";
		Gson g = new Gson();
		// Gson's lenient parsing accepts the unquoted names and values.
		long acc = SourceRepository.insert(g.fromJson("{name:Local,type:LOCAL,state:AUTH}", SourceInfo.class));
		for (int i = 1; i < 4; i++) {
			Files.write(Paths.get(file(i)), file(i).getBytes());
			// Song i gets id s<i>, title "Song i", track i, its file path and status OFFLINE.
			SourceRepository.insertSong(g.fromJson("{id:s" + i + ",accountId:" + acc + ",title:'Song " + i + "',track:" + i
					+ ",path:'" + file(i) + "',sourceType:LOCAL,status:OFFLINE}", SongInfo.class));
		}
		shadowOf(main).clickMenuItem(action_accounts);
		// The only account sits at position 0; tapping it opens its three songs.
		list(accountList, 1).performItemClick(null, 0, 0);
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
	}

	private String file(int i) {
		// Each file's content is this path, so the descriptor transform yields the path and data
		// sources compare by file.
		return dir + "/s" + i + ".mp3";
	}

	private AbsListView list(int id, int count) throws Exception {
		return AppHost.list(main, id, count);
	}

	private void tap(int i) throws Exception {
		// Rows are 0-based, so row i is song i + 1; for example, tap(1) must play Song 2.
		list(songList, 3).performItemClick(null, i, 0);
		playing(i + 1);
	}

	private void playing(int song) throws Exception {
		AppHost.waitFor(() -> ms.getPlayer().isPlaying());
		// The player must be playing and have this song's file as its data source.
		assertEquals(DataSource.toDataSource(file(song)), shadowOf(ms.getPlayer()).getDataSource());
	}

	private View playback(int i) throws Exception {
		tap(i);
		main.findViewById(tvNowPlaying).performClick();
		// Returns the view tree of the activity the now-playing bar opened.
		return AppHost.next().getWindow().getDecorView();
	}

	private static View notification() {
		// Inflates the current notification's content view so its texts and buttons can be read
		// and clicked.
		return shadowOf(getApplication().getSystemService(NotificationManager.class))
				.getNotification(MusicService.NOTIFICATION_ID).contentView.apply(getApplication(), null);
	}

	private static String text(View v) {
		return "" + ((TextView) v).getText();
	}

	private static int icon(View root, int id) {
		// The resource id the drawable was created from, used to compare icons.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		AppHost.idle();
	}

	@Test
	public void tapPlaysASongTheNotificationShowsAndControls() throws Exception {
		tap(1);
		assertEquals("Song 2", text(notification().findViewById(tvTitle)));
		assertEquals(ic_pause_white, icon(notification(), playPause));
		assertTrue(text(main.findViewById(tvNowPlaying)).contains("Song 2"));
		// Next from song 2 plays song 3.
		click(notification(), tb_next);
		playing(3);
		click(notification(), playPause);
		assertFalse(ms.getPlayer().isPlaying());
	}

	@Test
	public void playbackButtonsDriveThePlayer() throws Exception {
		View pb = playback(1);
		click(pb, tb_next);
		playing(3);
		click(pb, tb_prev);
		playing(2);
		click(pb, tb_play);
		// tb_play pauses, and its icon turns to play.
		assertFalse(ms.getPlayer().isPlaying());
		assertEquals(ic_play_white, icon(pb, tb_play));
		// A seek while paused: the seek bar stays where it was put.
		SeekBar bar = pb.findViewById(seekBar);
		// a = 0 is ACTION_DOWN and a = 1 is ACTION_UP, both at mid-width, so the bar is set to its
		// middle.
		for (int a = 0; a < 2; a++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, bar.getWidth() / 2, 1, 0));
		}
		int at = bar.getProgress();
		// Five seconds of looper time pass while paused, and the progress must not move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(at, bar.getProgress());
		click(pb, tb_play);
		playing(2);
		assertEquals(ic_pause_white, icon(pb, tb_play));
		// Playback resumes at the seek point; the bar counts seconds, the player milliseconds.
		assertEquals(at, ms.getPlayer().getCurrentPosition() / 1000);
		// Previous wraps; after a player error, play starts the song again.
		click(pb, tb_prev);
		// From song 2, previous goes to song 1 and then wraps to song 3; after the error listener
		// fires, play restarts song 3.
		click(pb, tb_prev);
		playing(3);
		shadowOf(ms.getPlayer()).invokeErrorListener(1, 0);
		click(pb, tb_play);
		playing(3);
		// So does it after a song whose file was missing.
		Files.delete(Paths.get(file(1)));
		// File 1 is missing when next wraps from song 3 to song 1; it is restored before play,
		// which must then play song 1.
		click(pb, tb_next);
		Files.write(Paths.get(file(1)), file(1).getBytes());
		click(pb, tb_play);
		playing(1);
		// A carousel rebuilt on request still takes the next swipe.
		PlaybackActivity.getScrollHandler().sendEmptyMessage(3);
		// After the message is handled, scrolling the carousel's first child, its RecyclerView, to
		// position 1 must play song 2.
		AppHost.idle();
		((RecyclerView) ((ViewGroup) pb.findViewById(carouselLayout)).getChildAt(0)).smoothScrollToPosition(1);
		playing(2);
	}

	@Test
	public void shuffleAndRepeatSetWhatPlaysNext() throws Exception {
		View pb = playback(1);
		// The current song, index 1, must head the shuffled order, which then differs from 0, 1,
		// 2.
		click(pb, tb_shuffle);
		var order = ms.getAudioList().getPlayOrder();
		assertTrue(order.get(0) == 1 && !order.equals(List.of(0, 1, 2)));
		click(pb, tb_shuffle);
		// Shuffle off restores the order 0, 1, 2.
		assertEquals(List.of(0, 1, 2), ms.getAudioList().getPlayOrder());
		// Repeat: at a song's end loop one replays it, loop all wraps, off stops after the last.
		int[][] ends = {{2}, {3, 1}, {2, 3, 0}};
		// Each row is one tb_refresh click followed by the songs expected after each completion,
		// with 0 meaning nothing plays. Loop one stays on song 2; loop all goes to 3 and wraps to
		// 1; off goes 2, 3, then stops.
		for (int[] mode : ends) {
			click(pb, tb_refresh);
			for (int next : mode) {
				shadowOf(ms.getPlayer()).invokeCompletionListener();
				AppHost.idle();
				if (next > 0) {
					playing(next);
				}
			}
		}
		// In the off mode the player stops after the last song.
		assertFalse(ms.getPlayer().isPlaying());
	}

	private static String titles(RecyclerView rv) {
		String t = "";
		for (int i = 0; i < rv.getChildCount(); i++) {
			// Visible row titles, each followed by ";".
			t += text(rv.getChildAt(i).findViewById(tvTitle)) + ";";
		}
		return t;
	}

	@Test
	public void nowPlayingReordersRemovesAndPlaysTheQueue() throws Exception {
		View pb = playback(0);
		click(pb, tb_refresh); // repeat one: the queue is copies of the song, and a drag keeps the list
		pb.findViewById(btnNowPlaying).performClick();
		// Opens the queue screen.
		View np = AppHost.next().getWindow().getDecorView();
		var rv = ((DragListView) np.findViewById(draglistview)).getRecyclerView();
		drag(np, rv);
		// Under repeat one, the drag leaves the queue at three items.
		assertEquals(3, ms.getAudioList().getList().size());
		click(pb, tb_refresh); // repeat all
		// Under repeat all, the queue shows the two songs after the current Song 1.
		AppHost.waitFor(() -> rv.getChildCount() == 2);
		assertEquals("Song 2;Song 3;", titles(rv));
		drag(np, rv);
		// The drag moved Song 3 up, so it is now next.
		AppHost.waitFor(() -> ms.getNextSong().getTitle().equals("Song 3"));
		// Tapping the first row plays song 3.
		rv.getChildAt(0).performClick();
		playing(3);
		// Long clicks select both rows, and the trash removes them, leaving one item and an empty
		// list.
		rv.getChildAt(0).performLongClick();
		rv.getChildAt(1).performLongClick();
		AppHost.idle();
		click(np, ivTrash);
		assertEquals(1, ms.getAudioList().getList().size());
		assertEquals("", titles(rv));
	}

	private static void drag(View np, RecyclerView rv) {
		int[] xy = new int[2];
		rv.getChildAt(1).findViewById(ivDrag).getLocationInWindow(xy);
		// Row height plus 4 pixels, so the drag ends past the row above.
		int h = rv.getChildAt(1).getHeight() + 4;
		// The last row's handle past the top row, let go at once: held, the list scrolls.
		for (int q = 0; q < 6; q++) {
			// q = 0 is ACTION_DOWN, q = 1 to 4 are ACTION_MOVE steps of a quarter of h upward, and
			// q = 5 is ACTION_UP at the last point.
			np.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), q == 0 ? 0 : q < 5 ? 2 : 1,
					xy[0], xy[1] - h * Math.min(q, 4) / 4, 0));
			// Idles between moves so each one is processed; the up follows the last move with no
			// idle.
			if (q < 4) {
				AppHost.idle();
			}
		}
		AppHost.idle();
	}
}
