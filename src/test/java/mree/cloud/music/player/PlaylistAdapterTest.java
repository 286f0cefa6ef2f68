/*
 * Robolectric tests that drive a freshly launched MainActivity through the Playlists screen and
 * the now-playing screen, checking playlist rows, their options and the database rows behind them.
 * The helpers chain: options() clicks an ops button and returns the newest dialog, pick() clicks
 * one of its items, and name() fills the name dialog that pick opened, so they must run in that
 * order. add() wraps all three for the now-playing screen and returns the toast it shows. desc()
 * flattens one row into a single string, so each assert checks a whole row.
 */
package mree.cloud.music.player;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.adapter.PlaylistAdapter2;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.*;
import mree.cloud.music.player.common.model.*;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.auth.SourceState;
import mree.play.from.cloudist.app.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Playlists screen and its PlaylistAdapter2 rows, and adding songs from the now-playing screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppHost.launch();
    }

    @After
    public void tearDown() { AppHost.shutdown(); }

    /**
     * Passes the row count each caller expects to AppHost.list; filter("zzz", 0), for example,
     * expects the list to be empty.
     */
    private <T extends AbsListView> T list(int id, int count) throws Exception {
        return AppHost.list(main, id, count);
    }

    private ListView playlists(int count) throws Exception {
        // Asserting the click's result makes an unhandled menu item fail here rather than at the
        // list lookup that follows.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_playlists));
        return list(R.id.playlistList, count);
    }

    /** title|count|source mark or -|offline label or - */
    private static String desc(ListView list, int pos) {
        // A null convertView makes the adapter build a new row, so desc reads the adapter's
        // current data even when the ListView has not laid out again.
        View r = list.getAdapter().getView(pos, null, list);
        TextView t = r.findViewById(R.id.tvTitle), n = r.findViewById(R.id.tvCount);
        TextView src = r.findViewById(R.id.tvSource), st = r.findViewById(R.id.tvStatus);
        // Hidden views read as "-"; for example, an offline playlist with a source mark gives
        // "Jazz|Total: 0|Spotify|Offline", where "Spotify" is the mark's content description, not
        // visible text.
        return t.getText() + "|" + n.getText()
                + "|" + (src.getVisibility() == View.VISIBLE ? src.getContentDescription() : "-")
                + "|" + (st.getVisibility() == View.VISIBLE ? st.getText() : "-");
    }

    private void filter(String s, int n) throws Exception {
        ((EditText) main.findViewById(R.id.filterView)).setText(s);
        list(R.id.playlistList, n);
    }

    private static AlertDialog options(View button) {
        // The idle after the click lets the dialog show before getLatestDialog reads it.
        button.performClick();
        AppHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog d, int i) {
        // The position also goes in as the row id, and the view is null, so the item listener must
        // not depend on the row view.
        d.getListView().performItemClick(null, i, i);
        AppHost.idle();
    }

    /** Types into the name dialog that the picked option opened and presses OK. */
    private static void name(String name) {
        // Relies on the pick before it having opened this dialog and on its EditText having focus.
        AlertDialog r = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) r.getCurrentFocus()).setText(name);
        r.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** Adds the song playing to a playlist through its options on the now-playing screen; the message shown. */
    private static String add(Activity nowPlaying, String playlist) {
        // Item 2 of the now-playing options opens the name dialog; the toast it leaves is what add
        // returns, e.g. "Added to Road".
        pick(options(nowPlaying.findViewById(R.id.opsButton)), 2);
        name(playlist);
        return ShadowToast.getTextOfLatestToast();
    }

    private static long count(String where, String id) {
        // The where text is appended as is and must hold exactly one "?" for the id, as in
        // count("Playlists WHERE _id=?", "p1").
        return DatabaseUtils.longForQuery(SourceRepository.getDatabase(), "SELECT COUNT(*) FROM " + where, new String[]{id});
    }

    private static void playing(MusicService ms, String id) throws Exception {
        // Checking the song id as well as isPlaying keeps a next click that has not switched songs
        // yet from passing.
        AppHost.waitFor(() -> ms.isPlaying() && id.equals(ms.getCurrentSong().getId()));
    }

    @Test
    public void songsAddedWhilePlayingAreListedFilteredRenamedAndPlayed() throws Exception {
        // Every data source reports a 60000 ms duration and no preparation delay, so the 8-byte
        // files below play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Path dir = Files.createTempDirectory("music");
        SourceInfo local = new SourceInfo();
        local.setName("Local"); local.setType(SourceType.LOCAL); local.setState(SourceState.AUTH);
        // The new account row's id, as a string, ties the three songs to this source.
        String acc = "" + SourceRepository.insert(local);
        for (int i = 1; i < 4; i++) {
            SongInfo s = new SongInfo();
            s.setId("s" + i); s.setAccountId(acc); s.setTitle("Song " + i); s.setTrack(i); s.setSourceType(SourceType.LOCAL);
            s.setPath(Files.write(dir.resolve(i + ".mp3"), new byte[8]).toString());
            SourceRepository.insertSong(s);
        }
        shadowOf(main).clickMenuItem(R.id.action_accounts);
        list(R.id.accountList, 1).performItemClick(null, 0, 0);
        // Clicking the first account and then its first song starts s1; the songList count of 3
        // shows that all three inserts are listed.
        list(R.id.songList, 3).performItemClick(null, 0, 0);
        MusicService ms = CmpDeviceService.getMusicService();
        playing(ms, "s1");
        // Two screens deep: tvNowPlaying opens a screen whose btnNowPlaying opens the now-playing
        // screen np.
        main.findViewById(R.id.tvNowPlaying).performClick();
        AppHost.next().findViewById(R.id.btnNowPlaying).performClick();
        Activity np = AppHost.next();
        // A blank name is refused with the playlist_name_error message, and nothing is created.
        assertEquals(main.getString(R.string.playlist_name_error), add(np, " "));
        assertEquals("Added to Road", add(np, "Road"));
        np.findViewById(R.id.tb_next).performClick();
        playing(ms, "s2");
        assertEquals("Added to Road", add(np, "Road"));
        // " Road " is trimmed to the existing playlist, so s2 is not added twice; Road ends with
        // s1 and s2, and s3 is never added.
        assertEquals("Already in Road", add(np, " Road "));
        np.findViewById(R.id.tb_next).performClick();
        playing(ms, "s3");

        ListView list = playlists(1);
        assertEquals("Playlists", main.getTitle().toString());
        // Total: 2 counts s1 and s2; no source mark and no offline label show for a playlist made
        // on the device.
        assertEquals("Road|Total: 2|-|-", desc(list, 0));
        filter("zzz", 0);
        // An empty filter brings back every row that "zzz" hid.
        filter("", 1);
        // Option 0 on a row renames it; the spaces around " Road trip " are trimmed, as the next
        // assert shows.
        pick(options(list.getChildAt(0).findViewById(R.id.opsButton)), 0);
        name(" Road trip ");
        assertEquals("Road trip|Total: 2|-|-", desc(list, 0));
        list.performItemClick(null, 0, 0);
        AppHost.idle();
        assertEquals("Road trip", main.getTitle().toString());
        // Position 1 of the playlist's songs is s2, and playing it queues only the playlist's two
        // songs.
        list(R.id.songList, 2).performItemClick(null, 1, 0);
        playing(ms, "s2");
        assertEquals(2, ms.getAudioList().getList().size());
    }

    @Test
    public void rowsShowMarkAndLabelHighlightAndOptionsToggleOfflineAndDelete() throws Exception {
        var db = SourceRepository.getDatabase();
        String ins = "INSERT INTO Playlists(_id,name,type,online_status) VALUES(?,?,?,?)";
        // type 0 and online_status 0 show neither a mark nor a label; Jazz's type 1 and
        // online_status 1 show "Spotify" and "Offline".
        db.execSQL(ins, new Object[]{"p1", "Rock", 0, 0});
        db.execSQL(ins, new Object[]{"p2", "Jazz", 1, 1});
        for (String a : new String[]{"a1", "a2", "a3"})
            db.execSQL("INSERT INTO PlaylistAudio VALUES(?,?,0)", new Object[]{"p1", a});
        ListView list = playlists(2);
        // Jazz is row 0 although it was inserted second, so rows are not in insertion order.
        assertEquals("Jazz|Total: 0|Spotify|Offline", desc(list, 0));
        assertEquals("Rock|Total: 3|-|-", desc(list, 1));

        PlaylistAdapter2 adapter = (PlaylistAdapter2) list.getAdapter();
        // A selected row has a background that is not a ColorDrawable; toggling the same position
        // again restores the ColorDrawable.
        adapter.toggleSelection(1);
        assertFalse(adapter.getView(1, null, list).getBackground() instanceof ColorDrawable);
        assertTrue(adapter.getView(0, null, list).getBackground() instanceof ColorDrawable);
        adapter.toggleSelection(1);
        assertTrue(adapter.getView(1, null, list).getBackground() instanceof ColorDrawable);

        AlertDialog d = options(list.getChildAt(0).findViewById(R.id.opsButton));
        // For an offline playlist, option 1 reads "Don't keep offline"; picking it hides the label
        // and sets online_status to 0.
        assertEquals("Don't keep offline", d.getListView().getAdapter().getItem(1));
        pick(d, 1);
        assertEquals("Jazz|Total: 0|Spotify|-", desc(list, 0));
        assertEquals(1, count("Playlists WHERE online_status=0 AND _id=?", "p2"));
        // Option 2 deletes the Rock playlist, and the counts below show it also removes p1's
        // PlaylistAudio rows.
        pick(options(list.getChildAt(1).findViewById(R.id.opsButton)), 2);
        assertEquals(0, count("Playlists WHERE _id=?", "p1"));
        assertEquals(0, count("PlaylistAudio WHERE playlist_id=?", "p1"));
        filter("ro", 0);
        // "JA" matching Jazz shows the filter ignores case; "ro" matches nothing once Rock is
        // gone.
        filter("JA", 1);
    }
}
