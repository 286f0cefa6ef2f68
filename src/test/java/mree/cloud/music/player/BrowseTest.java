/*
 * Tests MainActivity's browsing grids against the app's database. Each test launches the app
 * through AppHost, inserts accounts and songs through SourceRepository, picks a menu item and
 * reads the texts of the grid's cells. setUp puts two songs, album Blue by Ann, on a signed-in
 * Dropbox account Home, and one song, Red by Bob, on a signed-in OneDrive account Work. tearDown
 * calls AppHost.shutdown so the next launch starts with no leftover activities or services. The
 * helpers open, tap and rows turn menu clicks, item taps and cell texts into short calls.
 */
package mree.cloud.music.player;

import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import mree.cloud.music.player.app.act.*;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.model.*;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.auth.SourceState;
import mree.play.from.cloudist.app.R;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private MainActivity main;
    private String home;

    @Before
    public void setUp() throws Exception {
        main = AppHost.launch();
        // Keeps the id returned by insert as a string, the form songs and scan folders take as
        // their account id.
        home = account("Home", SourceType.DROPBOX, SourceState.AUTH);
        song("1", home, "Blue", "Ann");
        // Songs 1 and 2 share album and artist, so they fall into one album cell.
        song("2", home, "Blue", "Ann");
        song("3", account("Work", SourceType.ONEDRIVE, SourceState.AUTH), "Red", "Bob");
    }

    @After
    public void tearDown() { AppHost.shutdown(); }

    private static String account(String name, SourceType type, SourceState state) {
        SourceInfo a = new SourceInfo();
        a.setName(name); a.setType(type); a.setState(state);
        // The row id returned by insert is used as the account id, turned into a String to match
        // SongInfo's accountId.
        return String.valueOf(SourceRepository.insert(a));
    }

    private static void song(String id, String acc, String album, String artist) {
        SongInfo s = new SongInfo();
        // The title is "T" plus the id; for example, song "2" is titled T2, which the assertions
        // compare against.
        s.setId(id); s.setAccountId(acc); s.setAlbum(album); s.setArtist(artist); s.setTitle("T" + id);
        // Every song is LOCAL with a path under /sdcard, whatever account it is stored under.
        s.setSourceType(SourceType.LOCAL); s.setPath("/sdcard/" + id + ".mp3");
        SourceRepository.insertSong(s);
    }

    /** Picks a menu item (0: none) and waits for n cells in the grid then shown. */
    private AdapterView<?> open(int item, int grid, int n) throws Exception {
        // A menu item that is not handled fails the test. Passing 0 stays on the current screen
        // and only waits for the grid.
        if (item != 0) assertTrue(shadowOf(main).clickMenuItem(item));
        return AppHost.list(main, grid, n);
    }

    private AdapterView<?> tap(AdapterView<?> v, int pos, int next) {
        // The view passed is null and the id 0, so the click carries only the position.
        v.performItemClick(null, pos, 0);
        AppHost.idle();
        // Returns the view that now has id next after one idle, or null if the screen has not
        // switched yet.
        return main.findViewById(next);
    }

    private static List<String> rows(AdapterView<?> v, int text) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getCount(); i++) {
            // Builds a fresh cell for each position from the adapter instead of reading on-screen
            // children, so cells outside the visible area are read too.
            out.add(((TextView) v.getAdapter().getView(i, null, v).findViewById(text)).getText().toString());
        }
        return out;
    }

    @Test
    public void accountsFilterAndOpenTheirSongs() throws Exception {
        AdapterView<?> grid = open(R.id.action_accounts, R.id.accountList, 2);
        assertEquals(asList("Home", "Work"), rows(grid, R.id.tvTitle));
        // The help item shows the filter box here; clicking it a second time, further down,
        // empties the box.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_help));
        EditText box = main.findViewById(R.id.filterView);
        // "wo" matches only Work, yet the grid still has both cells right after setText; the
        // filter has not applied yet.
        box.setText("wo");
        assertEquals(2, grid.getCount());
        // Mixed case "wOr" still narrows the grid to Work, so matching ignores case. waitFor gives
        // the filter time to apply.
        box.setText("wOr");
        AppHost.waitFor(() -> grid.getCount() == 1);
        assertEquals(asList("Work"), rows(grid, R.id.tvTitle));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_help));
        // Toggling the box off clears its text and brings both accounts back.
        assertEquals("", box.getText().toString());
        assertEquals(asList("Home", "Work"), rows(grid, R.id.tvTitle));
        // Tapping position 0, Home, opens its songs T1 and T2 and titles the screen with the
        // account name.
        assertEquals(asList("T1", "T2"), rows(tap(grid, 0, R.id.songList), R.id.tvTitle));
        assertEquals("Home", main.getTitle().toString());
    }

    @Test
    public void selectModeOpensFoldersAndKeepsOfflineToggle() throws Exception {
        FolderInfo f = new FolderInfo();
        f.setId("f1"); f.setName("Music"); f.setPath("/Music"); f.setAccountType(SourceType.DROPBOX);
        // A scan folder is saved for Home before the folders screen is opened.
        CmpDeviceService.getDatabase().saveScanFolders(home, asList(f));
        // The folders item shows the account grid first; tapping Home opens its folder list.
        AdapterView<?> folders = tap(open(R.id.action_folders, R.id.accountList, 2), 0, R.id.folderList);
        assertEquals(asList("Music"), rows(folders, R.id.tvFolderTitle));
        assertEquals("Home", main.getTitle().toString());
        // The add/remove button on the folder's cell toggles the folder's offline state.
        folders.getAdapter().getView(0, null, folders).findViewById(R.id.fabAddRemove).performClick();
        // Back returns to the account grid, so the folder list is rebuilt from stored data and the
        // toggle must have persisted.
        main.onBackPressed();
        folders = tap(open(0, R.id.accountList, 2), 0, R.id.folderList);
        assertTrue(((FolderInfo) folders.getItemAtPosition(0)).isOfflineState());
    }

    @Test
    public void onlySignedInAccountsAndNoSpotifyInSelectMode() throws Exception {
        // Spot appears in the accounts grid but not in the folders grid; Gone, not signed in,
        // appears in neither.
        account("Spot", SourceType.SPOTIFY, SourceState.AUTH);
        account("Gone", SourceType.BOX, SourceState.NOT_AUTH);
        assertEquals(asList("Home", "Spot", "Work"), rows(open(R.id.action_accounts, R.id.accountList, 3), R.id.tvTitle));
        assertEquals(asList("Home", "Work"), rows(open(R.id.action_folders, R.id.accountList, 2), R.id.tvTitle));
    }

    @Test
    public void albumIsKeyedByAlbumAndArtistEvenWithoutArtist() throws Exception {
        // Adds Blue by Cy and Red with no artist, giving four album cells: Blue by Ann, Blue by
        // Cy, Red with no artist, Red by Bob.
        song("4", home, "Blue", "Cy");
        song("5", home, "Red", null);
        AdapterView<?> grid = open(R.id.action_albums, R.id.albumList, 4);
        assertEquals(asList("Blue", "Blue", "Red", "Red"), rows(grid, R.id.tvTitle));
        // A null artist shows as an empty string.
        assertEquals(asList("Ann", "Cy", "", "Bob"), rows(grid, R.id.tvArtist));
        // Position 1 is Blue by Cy, which holds only T4.
        assertEquals(asList("T4"), rows(tap(grid, 1, R.id.songList), R.id.tvTitle));
        main.onBackPressed();
        // Position 2 is Red with no artist: only T5, not Work's T3, which is Red by Bob.
        assertEquals(asList("T5"), rows(tap(open(0, R.id.albumList, 4), 2, R.id.songList), R.id.tvTitle));
    }

    @Test
    public void tapInDetailPlaysFromThatSongAndShowsIt() throws Exception {
        // Every data source reports a length of 60000 ms so the player can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Taps Home, then the second song in its list.
        tap(tap(open(R.id.action_accounts, R.id.accountList, 2), 0, R.id.songList), 1, R.id.songList);
        // The tapped song plays, and the queue holds both of Home's songs.
        assertEquals("2", CmpDeviceService.getMusicService().getCurrentSong().getId());
        assertEquals(2, CmpDeviceService.getMusicService().getAudioList().getList().size());
        TextView now = main.findViewById(R.id.tvNowPlaying);
        // The now-playing bar updates later, hence waitFor.
        AppHost.waitFor(() -> now.getText().toString().contains("T2"));
        now.performClick();
        // Tapping the bar requests PlaybackActivity; the request is read without opening the
        // activity.
        assertEquals(PlaybackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
