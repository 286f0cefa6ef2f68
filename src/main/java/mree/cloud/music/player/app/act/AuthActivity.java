/*
 * Runs a provider's OAuth code flow for one account inside a WebView. onCreate builds the
 * authorize URL from the stored AuthInfo and loads it. The WebViewClient watches every navigation
 * and catches the one to the redirect URI. The code from that URL goes to an AsyncTask that posts
 * the token form. onSignInEnded then reports a failure or opens the scan, and always closes the
 * screen.
 */
package mree.cloud.music.player.app.act;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Map;

import mree.cloud.music.player.app.auth.TokenResponse;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.auth.AuthInfo;
import mree.cloud.music.player.common.ref.SourceType;
import mree.play.from.cloudist.app.R;

/**
 * Signs a cloud account in with the AuthInfo stored for its type: the authorize page in a
 * WebView, the code caught at the redirect URI, then the token request. The tokens and state AUTH
 * are saved on the account, ScanActivity opens with it when AUTO_SCAN is set, and this finishes.
 */
public class AuthActivity extends AppCompatActivity {
    private static final String TAG = AuthActivity.class.getSimpleName();

    private SourceInfo source;
    private AuthInfo authInfo;
    private boolean autoScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        setTheme(ThemeUtils.getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // EXTRA_SOURCE is required; without it, source.getType() below throws.
        source = (SourceInfo) getIntent().getSerializableExtra(Constants.EXTRA_SOURCE);
        autoScan = getIntent().getBooleanExtra(Constants.EXTRA_AUTO_SCAN, false);
        authInfo = CloudClients.getAuthInfo(source.getType());
        setTitle(source.getName());

        WebView webView = (WebView) findViewById(R.id.authWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets every page of the provider's sign-in load in the WebView as
                // usual.
                if (!url.startsWith(authInfo.getRedirectUri())) {
                    return false;
                }
                // A redirect without a code, for example one carrying an error instead, counts as
                // a failed sign-in.
                String code = Uri.parse(url).getQueryParameter("code");
                if (TextUtils.isEmpty(code)) {
                    onSignInEnded(false);
                } else {
                    // The token request is network I/O, so it runs off the main thread.
                    createTokenTask().execute(code);
                }
                // Returning true keeps the WebView from loading the redirect URI itself.
                return true;
            }
        });
        Uri.Builder authUrl = Uri.parse(authInfo.getAuthUrl()).buildUpon()
                .appendQueryParameter("client_id", authInfo.getClientId())
                .appendQueryParameter("redirect_uri", authInfo.getRedirectUri())
                .appendQueryParameter("response_type", authInfo.getRespType());
        // The scope parameter is added only when the AuthInfo has scopes.
        if (!TextUtils.isEmpty(authInfo.getScopes())) {
            authUrl.appendQueryParameter("scope", authInfo.getScopes());
        }
        // Without offline access Dropbox and Google give no refresh token.
        if (source.getType() == SourceType.DROPBOX) {
            authUrl.appendQueryParameter("token_access_type", "offline");
        } else if (source.getType() == SourceType.GOOGLE_DRIVE) {
            authUrl.appendQueryParameter("access_type", "offline");
        }
        webView.loadUrl(authUrl.build().toString());
    }

    /**
     * Trades the code for tokens and saves them on the account.
     */
    private AsyncTask<String, Void, Boolean> createTokenTask() {
        return new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... codes) {
                // The LinkedHashMap keeps the form fields in this order, and postForm drops any
                // whose value is null.
                Map<String, String> form = new LinkedHashMap<>();
                form.put("code", codes[0]);
                form.put("grant_type", authInfo.getAuthGrantType());
                form.put("client_id", authInfo.getClientId());
                form.put("client_secret", authInfo.getClientSecret());
                form.put("redirect_uri", authInfo.getRedirectUri());
                try {
                    // The token request and the account update both run on the worker thread
                    // before the result is posted back.
                    TokenResponse.request(authInfo.getRefreshUrl(), form).applyTo(source);
                    SourceRepository.updateSource(source);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "Token request failed: " + e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean signedIn) {
                onSignInEnded(signedIn);
            }
        };
    }

    /**
     * Runs on the main thread, called from the WebViewClient or onPostExecute. It finishes the
     * screen on success and on failure alike.
     */
    private void onSignInEnded(boolean signedIn) {
        if (!signedIn) {
            Toast.makeText(this, R.string.auth_failed, Toast.LENGTH_LONG).show();
        } else if (autoScan) {
            startActivity(new Intent(this, ScanActivity.class).putExtra(Constants.EXTRA_SOURCE, source));
        }
        finish();
    }
}
