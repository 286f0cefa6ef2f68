/*
 * Produces stream URLs for cloud songs, plus the helpers around them. getStreamUrl looks up the
 * song's source and refreshes a token already past its expiry. It then picks the drive service
 * matching the song's source type, built with the stored access token, and asks it for the URL,
 * refreshing and retrying once on an AuthException. The getXService factories each build a new
 * service from the token alone, and getAuthInfo reads a provider's stored sign-in settings as JSON
 * from the prefs storage.
 */
package mree.cloud.music.player.app.util;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;

import mree.cloud.music.player.api.exception.AuthException;
import mree.cloud.music.player.api.service.BoxService;
import mree.cloud.music.player.api.service.CloudService;
import mree.cloud.music.player.api.service.DropboxService;
import mree.cloud.music.player.api.service.GoogleDriveService;
import mree.cloud.music.player.api.service.OneDriveService;
import mree.cloud.music.player.api.service.YandexService;
import mree.cloud.music.player.app.auth.TokenRefresher;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.auth.AuthInfo;
import mree.cloud.music.player.common.ref.SourceType;

/**
 * The drive services of an account, the sign-in settings of a provider, and stream URLs.
 */
public class CloudClients {
    private static final String TAG = CloudClients.class.getSimpleName();

    public static OneDriveService getOneDriveService(String accountId, String accessToken) {
        return new OneDriveService(accessToken);
    }

    public static DropboxService getDropboxService(String accountId, String accessToken) {
        return new DropboxService(accessToken);
    }

    public static GoogleDriveService getGoogleDriveService(String accountId, String accessToken) {
        return new GoogleDriveService(accessToken);
    }

    public static YandexService getYandexService(String accountId, String accessToken) {
        return new YandexService(accessToken);
    }

    public static BoxService getBoxService(String accountId, String accessToken) {
        return new BoxService(accessToken);
    }

    /**
     * The AuthInfo NavigationActivity stored for a provider.
     */
    public static AuthInfo getAuthInfo(SourceType type) {
        // Gson returns null when nothing is stored for the type.
        return new Gson().fromJson(CmpDeviceService.getPrefsStorage().getAuth(type), AuthInfo.class);
    }

    /**
     * A URL the media player can stream a cloud song from, with the account's stored token; an
     * expired or refused token is refreshed once. Null when the provider cannot be reached. Does
     * network work: call it off the main thread.
     */
    public static String getStreamUrl(SongInfo song) {
        String accountId = song.getAccountId();
        SourceInfo source = SourceRepository.getSource(accountId);
        // An expire of 0 or less counts as no known expiry and skips the early refresh; only a
        // positive time already in the past triggers it.
        if (source != null && source.getExpire() > 0 && source.getExpire() < System.currentTimeMillis()) {
            // Google Drive's URL carries the token and Box's player request sends the stored one.
            new TokenRefresher(source, null, null).run();
        }
        // Read after the early refresh, so a token the refresher stores on this SourceInfo is the
        // one handed to the service; with no source the services get a null token.
        String token = source == null ? null : source.getAccessToken();
        CloudService service;
        switch (song.getSourceType()) {
            case ONEDRIVE:
                service = getOneDriveService(accountId, token);
                break;
            case DROPBOX:
                service = getDropboxService(accountId, token);
                break;
            case GOOGLE_DRIVE:
                service = getGoogleDriveService(accountId, token);
                break;
            case YANDEX_DISK:
                service = getYandexService(accountId, token);
                break;
            case BOX:
                service = getBoxService(accountId, token);
                break;
            // Any other source type uses the song's stored download URL as it is, with no token
            // and no network call.
            default:
                return song.getDownloadUrl();
        }
        try {
            try {
                return service.getStreamUrl(song);
            } catch (AuthException e) {
                // This refresh goes by account id and the service in use; the retry sits outside
                // this catch, so a second AuthException is not retried again.
                new TokenRefresher(accountId, service, null).run();
                return service.getStreamUrl(song);
            }
        } catch (IOException e) {
            // Network failures of either attempt end here and become null for the caller to
            // handle.
            Log.e(TAG, "No stream URL for " + song.getId() + ": " + e.getMessage());
            return null;
        }
    }
}
