/*
 * Holds each cloud provider's sign-in and API constants, built once when the class is first
 * loaded. Every authorisation, token and API address passes through cloudUrl, which reads the
 * cmp.cloud.server system property at that moment. The property must therefore be set before
 * anything touches AuthConfig, and later changes leave these fields as they are.
 */
package mree.cloud.music.player.app.util;

/**
 * Each provider's OAuth settings and API addresses. The addresses are the providers' own; when the
 * system property "cmp.cloud.server" is set (e.g. "http://127.0.0.1:8765") every one of them is
 * sent to that server instead, "https://host/path" becoming "&lt;server&gt;/host/path".
 * Client ids and secrets are this app's own placeholder values.
 */
public class AuthConfig {
    /**
     * Public, so code outside this class can name the same property key.
     */
    public static final String SERVER_PROPERTY = "cmp.cloud.server";

    /**
     * Shared values of the grant and response type parameters; each provider's constants point at
     * these rather than repeating the literals.
     */
    private static final String AUTHORIZATION_CODE = "authorization_code";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CODE = "code";

    // OneDrive (Microsoft identity platform and Microsoft Graph)
    public static final String ONEDRIVE_AUTH_GRANT_TYPE = AUTHORIZATION_CODE;
    public static final String ONEDRIVE_AUTH_URL = cloudUrl("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
    public static final String ONEDRIVE_CLIENT_ID = "cmp-onedrive-client";
    public static final String ONEDRIVE_CLIENT_SECRET = "cmp-onedrive-secret";
    /**
     * Redirect URIs are http and never passed through cloudUrl, so they stay the same whatever the
     * server property says.
     */
    public static final String ONEDRIVE_REDIRECT_URI = "http://localhost/cmp/auth/onedrive";
    public static final String ONEDRIVE_REFRESH_GRANT_TYPE = REFRESH_TOKEN;
    public static final String ONEDRIVE_REFRESH_URL = cloudUrl("https://login.microsoftonline.com/common/oauth2/v2.0/token");
    public static final String ONEDRIVE_RESP_TYPE = CODE;
    public static final String ONEDRIVE_SCOPES = "offline_access files.read";
    /**
     * Rewritten like the login addresses, so with the property set, sign-in and file requests all
     * go to one server; this base becomes the server followed by "/graph.microsoft.com/v1.0".
     */
    public static final String ONEDRIVE_API_URL = cloudUrl("https://graph.microsoft.com/v1.0");

    // Dropbox
    public static final String DROPBOX_AUTH_GRANT_TYPE = AUTHORIZATION_CODE;
    public static final String DROPBOX_AUTH_URL = cloudUrl("https://www.dropbox.com/oauth2/authorize");
    public static final String DROPBOX_CLIENT_ID = "cmp-dropbox-client";
    public static final String DROPBOX_CLIENT_SECRET = "cmp-dropbox-secret";
    public static final String DROPBOX_REDIRECT_URI = "http://localhost/cmp/auth/dropbox";
    public static final String DROPBOX_REFRESH_GRANT_TYPE = REFRESH_TOKEN;
    public static final String DROPBOX_REFRESH_URL = cloudUrl("https://api.dropboxapi.com/oauth2/token");
    public static final String DROPBOX_RESP_TYPE = CODE;
    public static final String DROPBOX_SCOPES = "files.metadata.read files.content.read";
    public static final String DROPBOX_API_URL = cloudUrl("https://api.dropboxapi.com/2");

    // Google Drive
    public static final String GOOGLE_DRIVE_AUTH_GRANT_TYPE = AUTHORIZATION_CODE;
    public static final String GOOGLE_DRIVE_AUTH_URL = cloudUrl("https://accounts.google.com/o/oauth2/v2/auth");
    public static final String GOOGLE_DRIVE_CLIENT_ID = "cmp-google-drive-client";
    public static final String GOOGLE_DRIVE_CLIENT_SECRET = "cmp-google-drive-secret";
    public static final String GOOGLE_DRIVE_REDIRECT_URI = "http://localhost/cmp/auth/google-drive";
    public static final String GOOGLE_DRIVE_REFRESH_GRANT_TYPE = REFRESH_TOKEN;
    public static final String GOOGLE_DRIVE_REFRESH_URL = cloudUrl("https://oauth2.googleapis.com/token");
    public static final String GOOGLE_DRIVE_RESP_TYPE = CODE;
    /**
     * This scope is itself an https address but is not passed through cloudUrl, so it is sent
     * unchanged whichever server handles sign-in.
     */
    public static final String GOOGLE_DRIVE_SCOPES = "https://www.googleapis.com/auth/drive.readonly";
    public static final String GOOGLE_DRIVE_API_URL = cloudUrl("https://www.googleapis.com/drive/v3");

    // Yandex Disk
    public static final String YANDEX_DISK_AUTH_GRANT_TYPE = AUTHORIZATION_CODE;
    public static final String YANDEX_DISK_AUTH_URL = cloudUrl("https://oauth.yandex.com/authorize");
    public static final String YANDEX_DISK_CLIENT_ID = "cmp-yandex-disk-client";
    public static final String YANDEX_DISK_CLIENT_SECRET = "cmp-yandex-disk-secret";
    public static final String YANDEX_DISK_REDIRECT_URI = "http://localhost/cmp/auth/yandex-disk";
    public static final String YANDEX_DISK_REFRESH_URL = cloudUrl("https://oauth.yandex.com/token");
    public static final String YANDEX_DISK_RESP_TYPE = CODE;
    public static final String YANDEX_DISK_API_URL = cloudUrl("https://cloud-api.yandex.net/v1/disk");

    // Box
    public static final String BOX_AUTH_GRANT_TYPE = AUTHORIZATION_CODE;
    public static final String BOX_AUTH_URL = cloudUrl("https://account.box.com/api/oauth2/authorize");
    public static final String BOX_CLIENT_ID = "cmp-box-client";
    public static final String BOX_CLIENT_SECRET = "cmp-box-secret";
    public static final String BOX_REDIRECT_URI = "http://localhost/cmp/auth/box";
    public static final String BOX_REFRESH_GRANT_TYPE = REFRESH_TOKEN;
    public static final String BOX_REFRESH_URL = cloudUrl("https://api.box.com/oauth2/token");
    public static final String BOX_RESP_TYPE = CODE;
    public static final String BOX_API_URL = cloudUrl("https://api.box.com/2.0");

    // Spotify (sign-in only)
    public static final String SPOTIFY_AUTH_GRANT_TYPE = AUTHORIZATION_CODE;
    public static final String SPOTIFY_AUTH_URL = cloudUrl("https://accounts.spotify.com/authorize");
    public static final String SPOTIFY_CLIENT_ID = "cmp-spotify-client";
    public static final String SPOTIFY_CLIENT_SECRET = "cmp-spotify-secret";
    public static final String SPOTIFY_REDIRECT_URI = "http://localhost/cmp/auth/spotify";
    public static final String SPOTIFY_REFRESH_GRANT_TYPE = REFRESH_TOKEN;
    public static final String SPOTIFY_REFRESH_URL = cloudUrl("https://accounts.spotify.com/api/token");
    public static final String SPOTIFY_RESP_TYPE = CODE;
    public static final String SPOTIFY_SCOPES = "user-read-private playlist-read-private streaming";

    /**
     * A provider's https address, or the same host and path on the server named by the
     * "cmp.cloud.server" property when it is set.
     */
    public static String cloudUrl(String url) {
        // Read on every call, so direct calls made after the property changes see the new server,
        // unlike the constants above.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || !url.startsWith("https://")) {
            return url;
        }
        // Only one trailing slash is dropped, so a server given with a final slash still yields a
        // single slash before the host.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + "/" + url.substring("https://".length());
    }
}
