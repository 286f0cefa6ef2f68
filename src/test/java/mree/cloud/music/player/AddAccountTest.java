/*
 * Drives MainActivity under Robolectric to check adding accounts, local scanning and two player
 * settings. AppHost launches the app before each test and shuts it down after. The helpers open
 * the add-account dialog, pick a type and name, click add and read back the dialog's message.
 * audio writes one-byte files whose tags are registered with ShadowMediaMetadataRetriever.
 */
package mree.cloud.music.player;

import android.app.Dialog;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.getkeepsafe.taptargetview.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import java.io.File;
import java.nio.file.Files;
import mree.cloud.music.player.app.act.*;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.*;
import mree.play.from.cloudist.app.R;

import static mree.cloud.music.player.app.database.SourceRepository.*;
import static mree.cloud.music.player.common.ref.SourceType.*;
import static mree.cloud.music.player.common.ref.auth.SourceState.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {
    MainActivity main;

    @Before public void setUp() throws Exception { main = AppHost.launch(); }
    @After public void tearDown() { AppHost.shutdown(); }

    @Test
    public void localAccountScansDeviceStorage() throws Exception {
        // c.txt is written too, yet the scan below must store only the two audio files.
        audio("M/a.mp3", "M/b.ogg", "M/c.txt");
        // An empty name is accepted for a local account, which ends up named Local.
        add(open(), LOCAL, "");
        AppHost.list(main, R.id.accountList, 1); // shown without the menu
        SourceInfo local = getLocalSource(getDatabase());
        assertEquals("Local AUTH", local.getName() + " " + local.getState());
        scanned(local, 2);
        shadowOf(main).clickMenuItem(R.id.action_albums);
        AppHost.list(main, R.id.albumList, 2);
        // Expects the type list to hold one entry fewer than SourceType once a local account
        // exists.
        assertEquals(SourceType.values().length - 1, ((Spinner) open().findViewById(R.id.accountType)).getCount());
    }

    @Test
    public void cloudAccountStartsSignIn() {
        add(open(), DROPBOX, "Home");
        // A cloud account is saved before sign-in, in state NOT_AUTH, and AuthActivity receives it
        // under source_name with AUTO_SCAN set.
        var auth = shadowOf(getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getBooleanExtra("AUTO_SCAN", false));
        SourceInfo s = getSource(((SourceInfo) auth.getSerializableExtra("source_name")).getId());
        assertEquals("Home DROPBOX NOT_AUTH", s.getName() + " " + s.getType() + " " + s.getState());
    }

    @Test
    public void refusedNamesKeepDialogOpen() {
        String home = "Home".repeat(5); // 20 letters: taken
        add(open(), DROPBOX, home);
        Dialog d = open();
        // Each refused add returns the message the dialog shows: an empty name, then a name one
        // letter past the 20, then a name already used for Dropbox.
        assertEquals(main.getString(R.string.add_account_name_error), add(d, DROPBOX, ""));
        assertEquals(main.getString(R.string.pref_default_display_name), add(d, DROPBOX, home + "H"));
        assertEquals("There is already an account has same name for Dropbox!", add(d, DROPBOX, home));
        assertTrue(d.isShowing());
        // The same name under another type is accepted, with no message, leaving two unsigned
        // accounts.
        assertNull(add(d, BOX, home));
        assertEquals(2, getSources(NOT_AUTH, false).size());
    }

    @Test
    public void spotifyShowsNoticeUntilAnotherTypeIsPicked() {
        Dialog d = open();
        assertEquals(main.getString(R.string.add_spotify_msg), select(d, SPOTIFY));
        // Picking another type hides the notice, so select returns null.
        assertNull(select(d, BOX));
    }

    @Test
    public void tutorialShowsFourStepsInTurn() throws Exception {
        ViewGroup g = (ViewGroup) open().getWindow().getDecorView();
        int n = g.getChildCount();
        for (int i = 0; i < 4; i++) {
            // Each step becomes the decor view's last child; its private target and listener are
            // read by reflection, and clicking the target advances to the next step.
            TapTargetView step = (TapTargetView) g.getChildAt(n - 1);
            assertEquals(i, ((TapTarget) field(step, "target")).id());
            ((TapTargetView.Listener) field(step, "listener")).onTargetClick(step);
        }
        // n already counted the first step, so n - 1 means no step overlay remains after the
        // fourth click.
        assertEquals(n - 1, g.getChildCount());
    }

    @Test
    public void playLocalSurvivesRestart() throws Exception {
        ((Switch) settings().findViewById(R.id.swPlayLocal)).performClick();
        // Relaunching proves the switch state was saved, not just held in memory.
        AppHost.shutdown();
        main = AppHost.launch();
        assertTrue(((Switch) settings().findViewById(R.id.swPlayLocal)).isChecked());
    }

    @Test
    public void grantingStorageStartsLocalScan() throws Exception {
        add(open(), LOCAL, "");
        SourceInfo local = getLocalSource(getDatabase());
        // The first scan runs before any file exists, so it finishes with zero songs.
        scanned(local, 0);
        audio("x.mp3");
        PlayerSettingActivity a = settings();
        Switch playLocal = a.findViewById(R.id.swPlayLocal);
        playLocal.performClick();
        var r = shadowOf(a).getLastRequestedPermission();
        // Answers the request with one zero result, PERMISSION_GRANTED, and that answer alone
        // starts a scan that finds x.mp3.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[1]);
        AppHost.waitFor(() -> getSongs(local.getId()).size() == 1);
        // Once granted, turning it on again scans at once.
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        audio("y.mp3");
        // Two clicks, off then on, because the first click left the switch on.
        playLocal.performClick();
        playLocal.performClick();
        AppHost.waitFor(() -> getSongs(local.getId()).size() == 2);
    }

    @Test
    public void equalizerOpensEffectsForPlayerSession() throws Exception {
        PlayerSettingActivity a = settings();
        a.findViewById(R.id.equalizer).performClick();
        var i = shadowOf(a).getNextStartedActivity();
        assertEquals("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL", i.getAction());
        // The extra must equal the player's session; the -1 default fails unless the player also
        // reports -1.
        assertEquals(CmpDeviceService.getMusicService().getPlayer().getAudioSessionId(),
                i.getIntExtra("android.media.extra.AUDIO_SESSION", -1));
    }

    void audio(String... names) throws Exception {
        for (String n : names) {
            File f = new File(Environment.getExternalStorageDirectory(), n);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[1]);
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), 1, n);
        }
    }

    void scanned(SourceInfo s, int songs) throws Exception {
        // Waits for FINISHED before counting, so the song count is never read mid-scan.
        AppHost.waitFor(() -> getSource(s.getId()).getScanStatus() == ScanStatus.FINISHED);
        assertEquals(songs, getSongs(s.getId()).size());
    }

    Dialog open() {
        shadowOf(main).clickMenuItem(R.id.action_add_account);
        // Idles so the menu click's work runs and the dialog shows before it is fetched.
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    PlayerSettingActivity settings() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_player_settings);
        return (PlayerSettingActivity) AppHost.next();
    }

    String select(Dialog d, SourceType type) {
        Spinner s = d.findViewById(R.id.accountType);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i) == type && i != s.getSelectedItemPosition()) s.setSelection(i);
        SystemClock.sleep(1000); // the spinner's next frame
        AppHost.idle();
        TextView m = d.findViewById(R.id.msgView);
        return m.getVisibility() == View.VISIBLE ? m.getText().toString() : null;
    }

    String add(Dialog d, SourceType type, String name) {
        select(d, type);
        ((EditText) d.findViewById(R.id.accNameView)).setText(name);
        d.findViewById(R.id.addAccountButton).performClick();
        // The type is already selected, so this second call only waits and reads the message the
        // click left.
        return select(d, type);
    }

    Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so an inherited field is not
        // found.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
