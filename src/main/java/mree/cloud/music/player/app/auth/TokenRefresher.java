/*
 * Builds an OAuth refresh-token form from the stored account row and its type's AuthInfo, then
 * posts it through TokenResponse.request. The answer goes to up to three places: the saved row,
 * the caller's SourceInfo if one was given, and the CloudService if one was given. A caller
 * running it on another thread can poll isFinished. The flag is volatile, so the write in finally
 * is seen across threads.
 */
package mree.cloud.music.player.app.auth;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import mree.cloud.music.player.api.service.CloudService;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.auth.AuthInfo;

/**
 * Gets a new access token for an account with its stored refresh token, at the refresh URL of the
 * AuthInfo stored for its type, saves the tokens, and hands the new access token to the service
 * that was refused. run() works on the calling thread; isFinished() is true once it is done,
 * whether the refresh worked or not.
 */
public class TokenRefresher implements Runnable {
    private static final String TAG = TokenRefresher.class.getSimpleName();

    private final String accountId;
    private final SourceInfo source;
    private final CloudService service;
    private final String scope;
    /**
     * Set only in finally, so it becomes true even when the lookup, the request or the save fails.
     */
    private volatile boolean finished;

    /**
     * Also puts the new tokens on source. A scope that is not empty is sent with the request.
     */
    public TokenRefresher(SourceInfo source, CloudService service, String scope) {
        this(source.getId(), source, service, scope);
    }

    public TokenRefresher(String accountId, CloudService service, String scope) {
        this(accountId, null, service, scope);
    }

    private TokenRefresher(String accountId, SourceInfo source, CloudService service, String scope) {
        this.accountId = accountId;
        this.source = source;
        this.service = service;
        this.scope = scope;
    }

    @Override
    public void run() {
        try {
            // The row is read afresh, so the refresh token sent is the one last saved rather than
            // the caller's copy.
            SourceInfo stored = SourceRepository.getSource(accountId);
            AuthInfo auth = CloudClients.getAuthInfo(stored.getType());
            // A LinkedHashMap keeps the form fields in the order they are put.
            Map<String, String> form = new LinkedHashMap<>();
            // An AuthInfo without its own grant type falls back to the standard refresh_token
            // grant.
            form.put("grant_type", TextUtils.isEmpty(auth.getRefreshGrantType()) ? "refresh_token" : auth.getRefreshGrantType());
            form.put("refresh_token", stored.getRefreshToken());
            form.put("client_id", auth.getClientId());
            form.put("client_secret", auth.getClientSecret());
            if (!TextUtils.isEmpty(scope)) {
                form.put("scope", scope);
            }
            TokenResponse token = TokenResponse.request(auth.getRefreshUrl(), form);
            // The row is updated and saved first. If saving throws, source and service are left
            // untouched.
            token.applyTo(stored);
            SourceRepository.updateSource(stored);
            if (source != null) {
                token.applyTo(source);
            }
            if (service != null) {
                service.setAccessToken(token.getAccessToken());
            }
        } catch (Exception e) {
            // Any failure is only logged, including a missing account row (a null from getSource)
            // or a missing AuthInfo. The service then keeps its old token.
            Log.e(TAG, "Token refresh failed: " + e.getMessage());
        } finally {
            finished = true;
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
