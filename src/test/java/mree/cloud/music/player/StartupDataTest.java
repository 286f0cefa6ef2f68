/*
 * Robolectric tests of what starting the app leaves behind: the CMP database and its tables, one
 * auth entry per provider in shared preferences that matches AuthConfig's constants, and the
 * ColumnUtil, CacheUtil and TaskExecutor helpers working against that database. Each test launches
 * through AppHost itself and tearDown shuts it down. The second test restarts within one test, so
 * shutdown runs there too before the relaunch.
 */
package mree.cloud.music.player;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.*;
import mree.cloud.music.player.app.database.*;
import mree.cloud.music.player.app.executor.TaskExecutor;
import mree.cloud.music.player.app.prefs.PrefsNames;
import mree.cloud.music.player.app.task.BackgroundTask;
import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.SourceType;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartupDataTest {
    /**
     * Each prefix and field combine into an AuthConfig constant name, and each prefix lowercased
     * with "_auth" is the preference key.
     */
    private static final String[] PREFIX = {"ONEDRIVE", "DROPBOX", "GOOGLE_DRIVE", "YANDEX_DISK", "BOX", "SPOTIFY"};
    private static final String[] FIELD = {"authGrantType", "authUrl", "clientId", "clientSecret",
            "redirectUri", "refreshGrantType", "refreshUrl", "respType", "scopes"};

    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefsNames.PREFS_NAME, 0);
    }

    /** Each provider's entry against the JSON of AuthConfig's constants for it, URLs on the stand-in. */
    private static void assertEntriesMatchAuthConfig() throws Exception {
        String server = System.getProperty(AuthConfig.SERVER_PROPERTY);
        for (String p : PREFIX) {
            JsonObject want = new JsonObject();
            for (String f : FIELD) {
                try {
                    // Each capital letter gains an underscore before it, then everything is
                    // upper-cased: "DROPBOX" with "clientId" gives DROPBOX_CLIENT_ID. A provider
                    // without that constant simply lacks the field in the expected JSON.
                    String name = p + "_" + f.replaceAll("([A-Z])", "_$1").toUpperCase();
                    want.addProperty(f, (String) AuthConfig.class.getField(name).get(null));
                } catch (NoSuchFieldException absent) {
                }
            }
            String stored = prefs().getString(p.toLowerCase() + "_auth", null);
            // A missing entry becomes the text "null", which parses to JSON null, so the
            // comparison fails with the provider's name as its message.
            assertEquals(p, want, JsonParser.parseString(String.valueOf(stored)));
            // Every provider's authUrl must sit under the URL held in AuthConfig.SERVER_PROPERTY.
            assertTrue(p, want.get("authUrl").getAsString().startsWith(server + "/"));
        }
    }

    @Test
    public void startCreatesTablesInCmpAndOpensMain() throws Exception {
        assertFalse(AppHost.launch().isFinishing());
        SQLiteDatabase db = SourceRepository.getDatabase();
        assertTrue(db.getPath().endsWith("/CMP"));
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("Accounts", "Audio", "Playlists",
                "PlaylistAudio", "Download_Audios", "Folders", "CachedAudios")));
        // Folders must have its path column after start, not just exist.
        assertTrue(ColumnUtil.hasColumn("Folders", "path"));
    }

    @Test
    public void startStoresSixProviderEntriesAndSecondStartRewritesOnlyTheChangedOne() throws Exception {
        AppHost.launch();
        assertEntriesMatchAuthConfig();
        AppHost.shutdown();
        // Only the Dropbox entry is altered between the two starts.
        prefs().edit().putString(PrefsNames.DROPBOX_AUTH, "{\"clientId\":\"old\"}").commit();
        List<String> written = new ArrayList<>();
        // Records every "_auth" key written during the second start; the assert expects the
        // Dropbox key alone, and the entries must still match afterwards.
        SharedPreferences.OnSharedPreferenceChangeListener l = (sp, key) -> {
            if (key.endsWith("_auth")) written.add(key);
        };
        prefs().registerOnSharedPreferenceChangeListener(l);
        AppHost.launch();
        // Unregistered before the asserts, so later writes cannot add to the list.
        prefs().unregisterOnSharedPreferenceChangeListener(l);
        assertEquals(Collections.singletonList(PrefsNames.DROPBOX_AUTH), written);
        assertEntriesMatchAuthConfig();
    }

    @Test
    public void cacheAndColumnUtilWorkOnTheDatabase() throws Exception {
        AppHost.launch();
        SQLiteDatabase db = SourceRepository.getDatabase();
        db.execSQL("INSERT INTO Playlists(_id, name) VALUES (?, ?)", new Object[]{"p1", "Rock"});
        assertFalse(ColumnUtil.hasColumn("Playlists", "genre"));
        assertTrue(ColumnUtil.addColumn("Playlists", "genre", "TEXT", "pop"));
        assertTrue(ColumnUtil.hasColumn("Playlists", "genre"));
        // Adding a column that already exists still returns true, and the row keeps "pop" from the
        // first call rather than "jazz".
        assertTrue(ColumnUtil.addColumn("Playlists", "genre", "TEXT", "jazz"));
        try (Cursor c = db.rawQuery("SELECT genre FROM Playlists", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("pop", c.getString(0));
        }
        // A missing table makes both calls return false rather than throw.
        assertFalse(ColumnUtil.addColumn("NoSuchTable", "genre", "TEXT", null));
        assertFalse(ColumnUtil.hasColumn("NoSuchTable", "genre"));
        CacheUtil.dropTable("CachedAudios");
        assertFalse(ColumnUtil.hasColumn("CachedAudios", "audio_id"));
        // Recreating the dropped table brings back its audio_id column.
        CacheUtil.createCachedAudiosTable();
        assertTrue(ColumnUtil.hasColumn("CachedAudios", "audio_id"));
    }

    @Test
    public void submitRunsTasksInOrderOnOneThreadAgainstTheDatabase() throws Exception {
        AppHost.launch();
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        // Two separate TaskExecutor instances: the first task sleeps 200 ms, and only the second
        // is awaited with get().
        new TaskExecutor().submit(insertTask(log, SourceType.DROPBOX, 200));
        new TaskExecutor().submit(insertTask(log, SourceType.BOX, 0)).get();
        String thread = log.get(0).split(":")[0];
        assertNotEquals(Thread.currentThread().getName(), thread);
        // Both log entries carry the same worker thread name, and the delayed task is still first,
        // so the tasks ran one after another in submit order even across executors.
        assertEquals(Arrays.asList(thread + ":1", thread + ":2"), log);
        // The inserts got ids 1 and 2, so Accounts starts empty, and id "2" is the BOX one.
        assertEquals(SourceType.BOX, SourceRepository.getSource("2").getType());
    }

    /** Stores "Home" of this type after a delay; logs thread and row id. */
    private static BackgroundTask insertTask(List<String> log, SourceType type, long delay) {
        return new BackgroundTask() {
            @Override
            public void run() {
                SourceInfo s = new SourceInfo();
                s.setName("Home");
                s.setType(type);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // An interrupt during the delay ends the task with a RuntimeException, so it
                    // logs nothing.
                    throw new RuntimeException(e);
                }
                log.add(Thread.currentThread().getName() + ":" + SourceRepository.insert(s));
            }
        };
    }
}
