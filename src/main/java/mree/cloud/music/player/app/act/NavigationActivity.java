/*
 * Launcher screen that prepares shared state and then hands over to MainActivity. onCreate
 * installs a PrefsStorage over the private preferences file on CmpDeviceService, applies the
 * theme, starts CmpDeviceService when its running flag is false, and launches an AsyncTask. The
 * task's onPreExecute runs on the UI thread and checks six providers. It rewrites a provider's
 * stored auth JSON when the entry is missing or differs from the Gson JSON of the settings built
 * from AuthConfig. The background step only creates the MainActivity intent, and onPostExecute
 * starts it and finishes this activity, so this screen lives only for that hand-off.
 */
package mree.cloud.music.player.app.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import mree.cloud.music.player.app.prefs.PrefsNames;
import mree.cloud.music.player.app.prefs.PrefsStorage;
import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.model.auth.AuthInfo;
import mree.cloud.music.player.common.ref.SourceType;
import mree.play.from.cloudist.app.R;

public class NavigationActivity extends AppCompatActivity
{
	/**
	 * Holds the same SharedPreferences object that backs the PrefsStorage handed to
	 * CmpDeviceService.
	 */
	SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The storage is installed on CmpDeviceService first, because the auth task below reads
		// and writes through CmpDeviceService.getPrefsStorage().
		preferences = getSharedPreferences(PrefsNames.PREFS_NAME, Context.MODE_PRIVATE);
		CmpDeviceService.setPrefsStorage(new PrefsStorage(preferences));
		// The theme is set before super.onCreate and setContentView, because Android applies a
		// theme only to views inflated after it is set.
		setTheme(ThemeUtils.getThemeResId());
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_navigation);
		// The static running flag keeps startService from being called again when the service
		// already reports itself as running; the start request is made before the auth task, so it
		// comes before MainActivity opens.
		if (!CmpDeviceService.running)
		{
			startService(new Intent(this, CmpDeviceService.class));
		}
		// execute() runs onPreExecute on this thread before it returns, so the stored auth entries
		// are brought up to date before any background work and before MainActivity is started.
		createAuthTask().execute();
	}
	/**
	 * A new task is built on each onCreate, since an AsyncTask instance can be executed only once.
	 */
	private AsyncTask<Void, Void, Intent> createAuthTask()
	{
		return new AsyncTask<Void, Void, Intent>()
		{
			// Runs on the UI thread. Each provider first gets its expected AuthInfo from
			// buildAuthInfo, and its stored entry is then compared as a string against gson.toJson
			// of that object. A null entry, as on first launch, or any difference, such as a
			// changed constant in AuthConfig, triggers a rewrite. Example: Dropbox JSON stored
			// with an older redirect URI no longer equals the new JSON, so the Dropbox block
			// stores fresh JSON; a matching entry is left untouched.
			@Override
			protected void onPreExecute()
			{
				// Gson serializer
				Gson gson = new Gson();
				// OneDrive auth
				AuthInfo oneDriveAuth = buildAuthInfo(SourceType.ONEDRIVE);
				// Dropbox auth
				AuthInfo dropboxAuth = buildAuthInfo(SourceType.DROPBOX);
				// GoogleDrive auth
				AuthInfo googleDriveAuth = buildAuthInfo(SourceType.GOOGLE_DRIVE);
				// Box auth
				AuthInfo boxAuth = buildAuthInfo(SourceType.BOX);
				// Spotify auth
				AuthInfo spotifyAuth = buildAuthInfo(SourceType.SPOTIFY);
				// YandexDisk auth
				AuthInfo yandexDiskAuth = buildAuthInfo(SourceType.YANDEX_DISK);
				// The getter is read twice so that the null check guards the equals call; the same
				// pattern repeats for each provider below.
				if (CmpDeviceService.getPrefsStorage().getOneDriveAuth() == null || !CmpDeviceService.getPrefsStorage().getOneDriveAuth().equals(gson.toJson(oneDriveAuth)))
				{
					// The rebuilt object takes the same AuthConfig constants that buildAuthInfo
					// sets for OneDrive, so the stored JSON has the same field values as the
					// object it was compared with.
					AuthInfo _auth = new AuthInfo();
					
					// Read consts
					_auth.setAuthGrantType(AuthConfig.ONEDRIVE_AUTH_GRANT_TYPE);
					_auth.setAuthUrl(AuthConfig.ONEDRIVE_AUTH_URL);
					_auth.setClientId(AuthConfig.ONEDRIVE_CLIENT_ID);
					_auth.setClientSecret(AuthConfig.ONEDRIVE_CLIENT_SECRET);
					_auth.setRedirectUri(AuthConfig.ONEDRIVE_REDIRECT_URI);
					_auth.setRefreshGrantType(AuthConfig.ONEDRIVE_REFRESH_GRANT_TYPE);
					_auth.setRefreshUrl(AuthConfig.ONEDRIVE_REFRESH_URL);
					_auth.setRespType(AuthConfig.ONEDRIVE_RESP_TYPE);
					_auth.setScopes(AuthConfig.ONEDRIVE_SCOPES);
					
					// Serialize
					String updatedAuthInfo = gson.toJson(_auth);
					// Stored as a JSON string, the form that the comparison above reads back.
					CmpDeviceService.getPrefsStorage().setOneDriveAuth(updatedAuthInfo);
				}
				if (CmpDeviceService.getPrefsStorage().getGoogleDriveAuth() == null || !CmpDeviceService.getPrefsStorage().getGoogleDriveAuth().equals(gson.toJson(googleDriveAuth)))
				{
					AuthInfo _auth = new AuthInfo();
					
					// Read consts
					_auth.setAuthGrantType(AuthConfig.GOOGLE_DRIVE_AUTH_GRANT_TYPE);
					_auth.setAuthUrl(AuthConfig.GOOGLE_DRIVE_AUTH_URL);
					_auth.setClientId(AuthConfig.GOOGLE_DRIVE_CLIENT_ID);
					_auth.setClientSecret(AuthConfig.GOOGLE_DRIVE_CLIENT_SECRET);
					_auth.setRedirectUri(AuthConfig.GOOGLE_DRIVE_REDIRECT_URI);
					_auth.setRefreshGrantType(AuthConfig.GOOGLE_DRIVE_REFRESH_GRANT_TYPE);
					_auth.setRefreshUrl(AuthConfig.GOOGLE_DRIVE_REFRESH_URL);
					_auth.setRespType(AuthConfig.GOOGLE_DRIVE_RESP_TYPE);
					_auth.setScopes(AuthConfig.GOOGLE_DRIVE_SCOPES);
					
					// Serialize
					String updatedAuthInfo = gson.toJson(_auth);
					CmpDeviceService.getPrefsStorage().setGoogleDriveAuth(updatedAuthInfo);
				}
				if (CmpDeviceService.getPrefsStorage().getSpotifyAuth() == null || !CmpDeviceService.getPrefsStorage().getSpotifyAuth().equals(gson.toJson(spotifyAuth)))
				{
					AuthInfo _auth = new AuthInfo();
					
					// Read consts
					_auth.setAuthGrantType(AuthConfig.SPOTIFY_AUTH_GRANT_TYPE);
					_auth.setAuthUrl(AuthConfig.SPOTIFY_AUTH_URL);
					_auth.setClientId(AuthConfig.SPOTIFY_CLIENT_ID);
					_auth.setClientSecret(AuthConfig.SPOTIFY_CLIENT_SECRET);
					_auth.setRedirectUri(AuthConfig.SPOTIFY_REDIRECT_URI);
					_auth.setRefreshGrantType(AuthConfig.SPOTIFY_REFRESH_GRANT_TYPE);
					_auth.setRefreshUrl(AuthConfig.SPOTIFY_REFRESH_URL);
					_auth.setRespType(AuthConfig.SPOTIFY_RESP_TYPE);
					_auth.setScopes(AuthConfig.SPOTIFY_SCOPES);
					
					// Serialize
					String updatedAuthInfo = gson.toJson(_auth);
					CmpDeviceService.getPrefsStorage().setSpotifyAuth(updatedAuthInfo);
				}
				if (CmpDeviceService.getPrefsStorage().getDropboxAuth() == null || !CmpDeviceService.getPrefsStorage().getDropboxAuth().equals(gson.toJson(dropboxAuth)))
				{
					AuthInfo _auth = new AuthInfo();
					
					// Read consts
					_auth.setAuthGrantType(AuthConfig.DROPBOX_AUTH_GRANT_TYPE);
					_auth.setAuthUrl(AuthConfig.DROPBOX_AUTH_URL);
					_auth.setClientId(AuthConfig.DROPBOX_CLIENT_ID);
					_auth.setClientSecret(AuthConfig.DROPBOX_CLIENT_SECRET);
					_auth.setRedirectUri(AuthConfig.DROPBOX_REDIRECT_URI);
					_auth.setRefreshGrantType(AuthConfig.DROPBOX_REFRESH_GRANT_TYPE);
					_auth.setRefreshUrl(AuthConfig.DROPBOX_REFRESH_URL);
					_auth.setRespType(AuthConfig.DROPBOX_RESP_TYPE);
					_auth.setScopes(AuthConfig.DROPBOX_SCOPES);
					
					// Serialize
					String updatedAuthInfo = gson.toJson(_auth);
					CmpDeviceService.getPrefsStorage().setDropboxAuth(updatedAuthInfo);
				}
				// Yandex Disk sets neither a refresh grant type nor scopes, here or in
				// buildAuthInfo, so both sides leave those fields alike.
				if (CmpDeviceService.getPrefsStorage().getYandexDiskAuth() == null || !CmpDeviceService.getPrefsStorage().getYandexDiskAuth().equals(gson.toJson(yandexDiskAuth)))
				{
					AuthInfo _auth = new AuthInfo();
					
					// Read consts
					_auth.setAuthGrantType(AuthConfig.YANDEX_DISK_AUTH_GRANT_TYPE);
					_auth.setAuthUrl(AuthConfig.YANDEX_DISK_AUTH_URL);
					_auth.setClientId(AuthConfig.YANDEX_DISK_CLIENT_ID);
					_auth.setClientSecret(AuthConfig.YANDEX_DISK_CLIENT_SECRET);
					_auth.setRedirectUri(AuthConfig.YANDEX_DISK_REDIRECT_URI);
					_auth.setRefreshUrl(AuthConfig.YANDEX_DISK_REFRESH_URL);
					_auth.setRespType(AuthConfig.YANDEX_DISK_RESP_TYPE);
					
					// Serialize
					String updatedAuthInfo = gson.toJson(_auth);
					CmpDeviceService.getPrefsStorage().setYandexDiskAuth(updatedAuthInfo);
				}
				// Box sets no scopes on either side; its setter order matches buildAuthInfo, and
				// the serialized JSON depends on the field values, not on the order the setters
				// run.
				if (CmpDeviceService.getPrefsStorage().getBoxAuth() == null || !CmpDeviceService.getPrefsStorage().getBoxAuth().equals(gson.toJson(boxAuth)))
				{
					AuthInfo _auth = new AuthInfo();
					
					// Read consts
					_auth.setAuthGrantType(AuthConfig.BOX_AUTH_GRANT_TYPE);
					_auth.setAuthUrl(AuthConfig.BOX_AUTH_URL);
					_auth.setClientId(AuthConfig.BOX_CLIENT_ID);
					_auth.setClientSecret(AuthConfig.BOX_CLIENT_SECRET);
					_auth.setRedirectUri(AuthConfig.BOX_REDIRECT_URI);
					_auth.setRefreshUrl(AuthConfig.BOX_REFRESH_URL);
					_auth.setRefreshGrantType(AuthConfig.BOX_REFRESH_GRANT_TYPE);
					_auth.setRespType(AuthConfig.BOX_RESP_TYPE);
					
					// Serialize
					String updatedAuthInfo = gson.toJson(_auth);
					CmpDeviceService.getPrefsStorage().setBoxAuth(updatedAuthInfo);
				}
			}
			
			/**
			 * Build the expected AuthInfo of a provider from the auth constants
			 */
			private AuthInfo buildAuthInfo(SourceType provider)
			{
				// Only the six providers used in onPreExecute have a case; any other SourceType
				// falls to default and yields an AuthInfo with nothing set.
				AuthInfo _auth = new AuthInfo();
				switch (provider)
				{
					case DROPBOX:
						// Read consts
						_auth.setAuthGrantType(AuthConfig.DROPBOX_AUTH_GRANT_TYPE);
						_auth.setAuthUrl(AuthConfig.DROPBOX_AUTH_URL);
						_auth.setClientId(AuthConfig.DROPBOX_CLIENT_ID);
						_auth.setClientSecret(AuthConfig.DROPBOX_CLIENT_SECRET);
						_auth.setRedirectUri(AuthConfig.DROPBOX_REDIRECT_URI);
						_auth.setRefreshGrantType(AuthConfig.DROPBOX_REFRESH_GRANT_TYPE);
						_auth.setRefreshUrl(AuthConfig.DROPBOX_REFRESH_URL);
						_auth.setRespType(AuthConfig.DROPBOX_RESP_TYPE);
						_auth.setScopes(AuthConfig.DROPBOX_SCOPES);
						break;
					case ONEDRIVE:
						// Read consts
						_auth.setAuthGrantType(AuthConfig.ONEDRIVE_AUTH_GRANT_TYPE);
						_auth.setAuthUrl(AuthConfig.ONEDRIVE_AUTH_URL);
						_auth.setClientId(AuthConfig.ONEDRIVE_CLIENT_ID);
						_auth.setClientSecret(AuthConfig.ONEDRIVE_CLIENT_SECRET);
						_auth.setRedirectUri(AuthConfig.ONEDRIVE_REDIRECT_URI);
						_auth.setRefreshGrantType(AuthConfig.ONEDRIVE_REFRESH_GRANT_TYPE);
						_auth.setRefreshUrl(AuthConfig.ONEDRIVE_REFRESH_URL);
						_auth.setRespType(AuthConfig.ONEDRIVE_RESP_TYPE);
						_auth.setScopes(AuthConfig.ONEDRIVE_SCOPES);
						break;
					case SPOTIFY:
						// Read consts
						_auth.setAuthGrantType(AuthConfig.SPOTIFY_AUTH_GRANT_TYPE);
						_auth.setAuthUrl(AuthConfig.SPOTIFY_AUTH_URL);
						_auth.setClientId(AuthConfig.SPOTIFY_CLIENT_ID);
						_auth.setClientSecret(AuthConfig.SPOTIFY_CLIENT_SECRET);
						_auth.setRedirectUri(AuthConfig.SPOTIFY_REDIRECT_URI);
						_auth.setRefreshGrantType(AuthConfig.SPOTIFY_REFRESH_GRANT_TYPE);
						_auth.setRefreshUrl(AuthConfig.SPOTIFY_REFRESH_URL);
						_auth.setRespType(AuthConfig.SPOTIFY_RESP_TYPE);
						_auth.setScopes(AuthConfig.SPOTIFY_SCOPES);
						break;
					case YANDEX_DISK:
						// Read consts
						_auth.setAuthGrantType(AuthConfig.YANDEX_DISK_AUTH_GRANT_TYPE);
						_auth.setAuthUrl(AuthConfig.YANDEX_DISK_AUTH_URL);
						_auth.setClientId(AuthConfig.YANDEX_DISK_CLIENT_ID);
						_auth.setClientSecret(AuthConfig.YANDEX_DISK_CLIENT_SECRET);
						_auth.setRedirectUri(AuthConfig.YANDEX_DISK_REDIRECT_URI);
						_auth.setRefreshUrl(AuthConfig.YANDEX_DISK_REFRESH_URL);
						_auth.setRespType(AuthConfig.YANDEX_DISK_RESP_TYPE);
						break;
					case BOX:
						// Read consts
						_auth.setAuthGrantType(AuthConfig.BOX_AUTH_GRANT_TYPE);
						_auth.setAuthUrl(AuthConfig.BOX_AUTH_URL);
						_auth.setClientId(AuthConfig.BOX_CLIENT_ID);
						_auth.setClientSecret(AuthConfig.BOX_CLIENT_SECRET);
						_auth.setRedirectUri(AuthConfig.BOX_REDIRECT_URI);
						_auth.setRefreshUrl(AuthConfig.BOX_REFRESH_URL);
						_auth.setRefreshGrantType(AuthConfig.BOX_REFRESH_GRANT_TYPE);
						_auth.setRespType(AuthConfig.BOX_RESP_TYPE);
						break;
					case GOOGLE_DRIVE:
						// Read consts
						_auth.setAuthGrantType(AuthConfig.GOOGLE_DRIVE_AUTH_GRANT_TYPE);
						_auth.setAuthUrl(AuthConfig.GOOGLE_DRIVE_AUTH_URL);
						_auth.setClientId(AuthConfig.GOOGLE_DRIVE_CLIENT_ID);
						_auth.setClientSecret(AuthConfig.GOOGLE_DRIVE_CLIENT_SECRET);
						_auth.setRedirectUri(AuthConfig.GOOGLE_DRIVE_REDIRECT_URI);
						_auth.setRefreshGrantType(AuthConfig.GOOGLE_DRIVE_REFRESH_GRANT_TYPE);
						_auth.setRefreshUrl(AuthConfig.GOOGLE_DRIVE_REFRESH_URL);
						_auth.setRespType(AuthConfig.GOOGLE_DRIVE_RESP_TYPE);
						_auth.setScopes(AuthConfig.GOOGLE_DRIVE_SCOPES);
						break;
					default:
						break;
				}
				return _auth;
			}
			
			// Runs on a worker thread; its result is handed to onPostExecute on the UI thread.
			@Override
			protected Intent doInBackground(Void... params)
			{
				return buildMainIntent(params);
			}
			
			// Returns null if creating the intent throws, and startMain then leaves this screen in
			// place.
			protected Intent buildMainIntent(Void... params)
			{
				Intent mainIntent = null;
				try
				{
					mainIntent = new Intent(NavigationActivity.this, MainActivity.class);
				}
				catch (Exception ex)
				{
					
				}
				return mainIntent;
			}
			
			@Override
			protected void onPostExecute(Intent mainIntent)
			{
				startMain(mainIntent);
			}
			
			// finish() after startActivity takes this launcher screen off the back stack, so Back
			// from MainActivity does not return here; with a null intent neither call is made.
			protected void startMain(Intent mainIntent)
			{
				if (mainIntent != null)
				{
					startActivity(mainIntent);
					finish();
				}
			}
		};
	}
}
