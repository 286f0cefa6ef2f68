/*
 * Keeps the app's shared state in static fields that are filled when Android creates the service:
 * the instance, the application context, the running flag and the MusicService that registers
 * itself. onCreate has to run first. It opens the database and creates every table before starting
 * MusicService, and until then getContext returns null and getPrefsStorage and getSettings return
 * null unless a storage was installed. Preferences and settings are built on first access and
 * cached. Installing a new storage drops the cached settings, so they are rebuilt over the new
 * storage.
 */
package mree.cloud.music.player.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import mree.cloud.music.player.app.database.CacheUtil;
import mree.cloud.music.player.app.database.ColumnUtil;
import mree.cloud.music.player.app.database.DatabaseHelper;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.executor.TaskExecutor;
import mree.cloud.music.player.app.prefs.PlayerSettings;
import mree.cloud.music.player.app.prefs.PrefsNames;
import mree.cloud.music.player.app.prefs.PrefsStorage;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.SourceType;

/**
 * The app's background service: opens the database and creates its tables, starts MusicService,
 * and holds what the other classes reach through it.
 */
public class CmpDeviceService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static boolean running = false;

    private static CmpDeviceService instance;
    private static Context context;
    private static PrefsStorage prefsStorage;
    private static PlayerSettings settings;
    /**
     * Created together with the class, so it exists even before onCreate.
     */
    private static SourceRepository database = new SourceRepository();
    private static MusicService musicService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        running = true;
        // The helper is created before the table calls below, and the instance is not kept.
        new DatabaseHelper(context);
        CacheUtil.createAccountsTable();
        CacheUtil.createAudioTable();
        CacheUtil.createPlaylistsTable();
        CacheUtil.createPlaylistAudioTable();
        CacheUtil.createDownloadAudiosTable();
        CacheUtil.createFoldersTable();
        CacheUtil.createCachedAudiosTable();
        // Scan folders keep their path, which the Folders table does not have.
        ColumnUtil.addColumn("Folders", "path", "TEXT", null);
        // Started only after the context and the tables are in place. MusicService registers
        // itself here through setMusicService when it is created.
        startService(new Intent(this, MusicService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: the system recreates the service after killing it, and onCreate then runs
        // again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        // After this, getInstance returns null, while the context, the storage and the settings
        // stay set.
        instance = null;
        super.onDestroy();
    }

    public static CmpDeviceService getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The storage NavigationActivity installs; when none was installed, the app's preferences.
     */
    public static PrefsStorage getPrefsStorage() {
        // The context check leaves this null before onCreate. Once built, the storage is reused
        // for every later call.
        if (prefsStorage == null && context != null) {
            prefsStorage = new PrefsStorage(context.getSharedPreferences(PrefsNames.PREFS_NAME, Context.MODE_PRIVATE));
        }
        return prefsStorage;
    }

    public static void setPrefsStorage(PrefsStorage storage) {
        prefsStorage = storage;
        // Cached settings belong to the old storage, so they are cleared and getSettings rebuilds
        // them on the new one.
        settings = null;
    }

    public static PlayerSettings getSettings() {
        if (settings == null && getPrefsStorage() != null) {
            settings = new PlayerSettings(getPrefsStorage());
        }
        return settings;
    }

    public static SourceRepository getDatabase() {
        return database;
    }

    public static MusicService getMusicService() {
        return musicService;
    }

    public static void setMusicService(MusicService service) {
        musicService = service;
    }

    /**
     * Runs a cloud scan on TaskExecutor's shared thread.
     */
    public static void submitScanTask(ScanTask task) {
        // A new TaskExecutor is created for each call.
        new TaskExecutor().submit(task);
    }

    /**
     * What the player opens for a song: the file path of a local song, a stream URL otherwise.
     */
    public static String getDataSource(SongInfo song) {
        if (song.getSourceType() == SourceType.LOCAL) {
            return song.getPath();
        }
        return CloudClients.getStreamUrl(song);
    }

    /**
     * The local account's id, "0" while there is none.
     */
    public String getLocalSourceId() {
        return getPrefsStorage().getLocalSourceId();
    }

    public void setLocalSourceId(String id) {
        getPrefsStorage().setLocalSourceId(id);
    }
}
