/*
 * Tests adding cloud accounts end to end against the local CloudServer. setUp fills the served
 * folder with a small tree. The main test then signs in through the sign-in WebView by faking the
 * provider's redirect, browses and ticks a folder in ScanActivity, waits for the scan and plays a
 * found song fetched from the server. All five drive types take this path, Yandex twice.
 * CloudServer.pageSize is lowered so listings need several pages, and tearDown restores it. Other
 * tests cover a refused sign-in and the local storage source. The row and names helpers read the
 * folder tree through its title views.
 */
package mree.cloud.music.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import cloudserver.CloudServer;
import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.ScanActivity;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.*;
import mree.cloud.music.player.app.util.*;
import mree.cloud.music.player.common.model.*;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.audio.PlaybackState;
import mree.cloud.music.player.common.ref.auth.SourceState;
import mree.play.from.cloudist.app.R;

import static java.util.stream.Collectors.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    /**
     * The top folder in the shared cloud folder; every file this test writes lives under it.
     */
    private static final String TOP = "CloudAccountTest";

    @Before
    public void setUp() throws Exception {
        // Two mp3s under Rock, one of them in Live, one under Jazz, and a text file at the top.
        // Each file's content is its own relative path, which the download check reads back.
        for (String f : new String[]{"Rock/a.mp3", "Rock/Live/b.mp3", "Jazz/c.mp3", "notes.txt"}) {
            File file = new File(AppHost.cloudFolder(), TOP + "/" + f);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), f.getBytes());
        }
        // Every source reports a length of 1000 ms so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // pageSize is static on the server, so it goes back to 100 for later tests.
        CloudServer.pageSize = 100;
        AppHost.shutdown();
    }

    @Test
    public void eachDriveSignsInBrowsesScansAndPlays() throws Exception {
        var main = AppHost.launch();
        CloudServer.pageSize = 2; // every listing and scan goes through pages
        List<String> ids = new ArrayList<>();
        // Yandex twice: a second account with the same paths keeps its own songs.
        for (SourceType type : new SourceType[]{SourceType.ONEDRIVE, SourceType.DROPBOX, SourceType.GOOGLE_DRIVE,
                SourceType.YANDEX_DISK, SourceType.BOX, SourceType.YANDEX_DISK}) {
            // Accounts are named from the count so far: "Acc 0", "Acc 1", and so on.
            Activity auth = addAccount(main, type, "Acc " + ids.size());
            WebView web = auth.findViewById(R.id.authWebView);
            var info = CloudClients.getAuthInfo(type);
            String authUrl = shadowOf(web).getLastLoadedUrl();
            assertTrue(authUrl.startsWith(info.getAuthUrl() + "?"));
            // Only Dropbox and Google Drive ask for offline access in the URL; the other drives
            // must not.
            assertEquals(type == SourceType.DROPBOX || type == SourceType.GOOGLE_DRIVE, authUrl.contains("access_type=offline"));
            // Fakes the provider redirecting back with a code, which the app exchanges at the
            // server for tokens.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, info.getRedirectUri() + "?code=x");
            // A successful sign-in opens ScanActivity for the new account and finishes the sign-in
            // screen.
            ScanActivity scan = (ScanActivity) AppHost.next();
            assertTrue(auth.isFinishing());
            String id = ((SourceInfo) scan.getIntent().getSerializableExtra(Constants.EXTRA_SOURCE)).getId();
            ids.add(id);
            var stored = SourceRepository.getSource(id);
            assertEquals(SourceState.AUTH, stored.getState());
            assertTrue(stored.getAccessToken() != null && stored.getRefreshToken() != null);

            // Waits for the root listing to show the top folder.
            AppHost.waitFor(() -> names(scan.getWindow().getDecorView()).contains(TOP));
            row(scan, TOP).performClick();
            // names lists the row's own title first, then its children. Expanding shows Jazz and
            // Rock but not notes.txt.
            AppHost.waitFor(() -> names(row(scan, TOP)).equals(Arrays.asList(TOP, "Jazz", "Rock")));
            // Expiring the tokens before the next listing means that listing only works if the app
            // renews its access token.
            CloudServer.expireTokens();
            row(scan, "Rock").performClick();
            // Rock shows its subfolder Live but not a.mp3.
            AppHost.waitFor(() -> names(row(scan, "Rock")).equals(Arrays.asList("Rock", "Live")));

            View box = row(scan, "Rock").findViewById(R.id.cbNodeSelect);
            assertTrue(box.isShown());
            box.performClick();
            // Expired again, so the scan too must renew the token.
            CloudServer.expireTokens();
            // The positive button of the confirm dialog starts the scan.
            scan.findViewById(R.id.btnNext).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            AppHost.waitFor(() -> SourceRepository.getSource(id).getScanStatus() == ScanStatus.FINISHED);
            assertTrue(scan.isFinishing());
            assertEquals("Rock", CmpDeviceService.getDatabase().getScanFolders(id).get(0).getName());
            List<SongInfo> songs = SourceRepository.getSongs(id);
            // Both mp3s under Rock, including b.mp3 in Live, are found as ONLINE; Jazz's c.mp3 and
            // notes.txt are not.
            assertEquals("[a.mp3 ONLINE, b.mp3 ONLINE]", songs.stream().map(x -> x.getFileName() + " " + x.getStatus())
                    .collect(toList()).toString());
            SongInfo song = songs.get(0);
            MusicService music = CmpDeviceService.getMusicService();
            music.play(song);
            AppHost.waitFor(() -> MusicService.playbackState == PlaybackState.PLAYING);
            // The player's data source must be the app's URL for this song.
            String url = CmpDeviceService.getDataSource(song);
            assertEquals(DataSource.toDataSource(url), shadowOf(music.getPlayer()).getDataSource());
            // Fetching that URL with the stored token returns the file content, which is its
            // relative path.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + SourceRepository.getAccessToken(id));
            assertEquals("Rock/a.mp3", new String(c.getInputStream().readAllBytes()));
            // Back on the main screen, its grid lists the new account.
            InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
            // Waits until the grid holds exactly as many accounts as have been added so far.
            AppHost.list(main, R.id.accountList, ids.size());
        }
        for (String id : ids) {
            // Checked after the loop, so each account, the first Yandex one included, still holds
            // its own two songs after every later scan.
            assertEquals(2, SourceRepository.getSongs(id).size());
        }
    }

    @Test
    public void signInWithoutCodeLeavesAccountUnsigned() throws Exception {
        MainActivity main = AppHost.launch();
        Activity auth = addAccount(main, SourceType.DROPBOX, "No code");
        WebView web = auth.findViewById(R.id.authWebView);
        // The redirect carries an error instead of a code.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                CloudClients.getAuthInfo(SourceType.DROPBOX).getRedirectUri() + "?error=access_denied");
        assertTrue(auth.isFinishing());
        assertEquals(auth.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        // No scan screen follows.
        assertNull(shadowOf(auth.getApplication()).getNextStartedActivity());
        // The account row already exists from the dialog, so it is still stored, with state
        // NOT_AUTH.
        String id = ((SourceInfo) auth.getIntent().getSerializableExtra(Constants.EXTRA_SOURCE)).getId();
        assertEquals(SourceState.NOT_AUTH, SourceRepository.getSource(id).getState());
    }

    @Test
    public void localSourceListsDeviceStorageFolders() throws Exception {
        AppHost.launch();
        SourceInfo local = new SourceInfo();
        local.setId("1");
        local.setName("Local");
        local.setType(SourceType.LOCAL);
        // Built directly with a LOCAL source rather than through the add-account dialog.
        Activity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent().putExtra(Constants.EXTRA_SOURCE, local)).setup().get();
        // Expected: every directory under the file system root, plus a root node named "/".
        Set<String> expected = Arrays.stream(new File("/").listFiles()).filter(File::isDirectory).map(File::getName)
                .collect(toSet());
        expected.add("/");
        // Compared as sets, so the order of the nodes does not matter.
        AppHost.waitFor(() -> new HashSet<>(names(scan.getWindow().getDecorView())).equals(expected));
    }

    /** Adds an account through MainActivity's dialog and returns the AuthActivity it opens. */
    private static Activity addAccount(MainActivity main, SourceType type, String name) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_add_account);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.accNameView)).setText(name);
        Spinner spinner = dialog.findViewById(R.id.accountType);
        // Chooses the type by its position in the spinner's adapter.
        spinner.setSelection(((ArrayAdapter<SourceType>) spinner.getAdapter()).getPosition(type));
        dialog.findViewById(R.id.addAccountButton).performClick();
        // Pressing add opens the next activity, which is returned.
        return AppHost.next();
    }

    /** A folder's tree row: the view that takes the node's clicks. */
    private static View row(Activity a, String name) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches, so a name that appears in several rows resolves
        // to the first one found.
        View v = found.get(0);
        // Climbs from the title text to the nearest ancestor with a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The folder names in a view, in tree order. */
    private static List<String> names(View v) {
        List<String> out = new ArrayList<>();
        // Only node title views count. Children are visited in order, so a node comes before its
        // subtree.
        if (v.getId() == R.id.tvNodeTitle) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(names(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
