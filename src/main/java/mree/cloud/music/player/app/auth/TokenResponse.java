/*
 * Gson maps a token endpoint's JSON onto three fields named by their OAuth keys. request rejects
 * an answer without access_token, and applyTo copies the result onto a SourceInfo. TokenRefresher
 * uses both, applying one answer to the stored row and to the caller's copy.
 */
package mree.cloud.music.player.app.auth;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Map;

import mree.cloud.music.player.api.service.CloudService;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.auth.SourceState;

/**
 * The answer of an OAuth token request (authorization code or refresh token grant).
 */
public class TokenResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Lifetime in seconds counted from the answer. It stays 0 when the server leaves it out.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    /**
     * Posts the form to the token URL; fails unless an access token comes back.
     */
    public static TokenResponse request(String url, Map<String, String> form) throws IOException {
        TokenResponse token = new Gson().fromJson(CloudService.postForm(url, form), TokenResponse.class);
        // fromJson gives null for an empty body. Both that case and a missing token throw, so a
        // caller never applies a response without an access token.
        if (token == null || token.accessToken == null) {
            throw new IOException("No access token from " + url);
        }
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Puts the tokens, their expiry and state AUTH on the account. A refresh answer without a new
     * refresh token keeps the old one.
     */
    public void applyTo(SourceInfo source) {
        source.setAccessToken(accessToken);
        if (refreshToken != null) {
            source.setRefreshToken(refreshToken);
        }
        // Stored as an absolute time in milliseconds. For example, expires_in 3600 at time T
        // stores T + 3600000. Without a lifetime the expiry is 0.
        source.setExpire(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
        source.setState(SourceState.AUTH);
    }
}
