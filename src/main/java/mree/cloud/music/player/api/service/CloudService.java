/*
 * Base of every drive service. It holds the account's access token, sends each request through one
 * blocking HttpURLConnection helper and turns JSON bodies into model classes with one shared Gson.
 * Subclasses build provider URLs, call get or postJson, and answer getStreamUrl. A 401 becomes an
 * AuthException, and other error codes become an IOException carrying the body. The token can be
 * replaced while the service is in use, and the next request picks the new one up through
 * authorization().
 */
package mree.cloud.music.player.api.service;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import mree.cloud.music.player.api.exception.AuthException;
import mree.cloud.music.player.common.model.SongInfo;

/**
 * What the five drive services share: the account's access token, HTTP through
 * HttpURLConnection, Gson for the JSON bodies, and a refused token (401) as an AuthException.
 */
public abstract class CloudService {
    protected static final Gson gson = new Gson();

    /**
     * Volatile, so a token set on one thread is seen by a request built on another.
     */
    private volatile String accessToken;

    protected CloudService(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** TokenRefresher hands a refreshed token to the service that was refused. */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * A URL the media player can open for a song of this account.
     */
    public abstract String getStreamUrl(SongInfo song) throws IOException;

    /** The Authorization header's value. */
    protected String authorization() {
        return "Bearer " + accessToken;
    }

    /**
     * Sends the token from authorization(), so a subclass that overrides it, as Yandex does,
     * changes every request.
     */
    protected <T> T get(String url, Class<T> type) throws IOException {
        return gson.fromJson(request("GET", url, null, null, authorization()), type);
    }

    /**
     * The body object is serialised with the same Gson that parses the reply.
     */
    protected <T> T postJson(String url, Object body, Class<T> type) throws IOException {
        return gson.fromJson(request("POST", url, "application/json", gson.toJson(body), authorization()), type);
    }

    /**
     * Posts a form without a token (the OAuth token requests) and returns the response body.
     */
    public static String postForm(String url, Map<String, String> form) throws IOException {
        // Fields whose value is null are left out. The order follows the map's iteration, so
        // {code: "a b", grant_type: "g"} in a LinkedHashMap becomes "code=a+b&grant_type=g".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getValue() != null) {
                body.append(body.length() > 0 ? "&" : "").append(encode(field.getKey())).append('=')
                        .append(encode(field.getValue()));
            }
        }
        return request("POST", url, "application/x-www-form-urlencoded", body.toString(), null);
    }

    private static String request(String method, String url, String contentType, String body,
            String authorization) throws IOException {
        // Blocking network I/O, so callers must run it off the main thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // At most 15 seconds to connect and 30 seconds between reads, after which the call
            // throws an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // From code 400 up the body is read from the error stream, so the exception text
            // carries the provider's message. That stream may be null, which leaves the text
            // empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            // Checked before the general error case, so a refused token surfaces as an
            // AuthException rather than a plain IOException.
            if (code == 401) {
                throw new AuthException(text.toString("UTF-8"));
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url + ": " + text.toString("UTF-8"));
            }
            return text.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, so the connection is never left open.
            connection.disconnect();
        }
    }

    /** For a query parameter. */
    protected static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** For a path: each segment encoded, the slashes kept. */
    protected static String encodePath(String path) throws IOException {
        // URLEncoder writes a space as "+" and "/" as "%2F". For example "a b/c" becomes "a+b%2Fc"
        // and then "a%20b/c". A "+" in the input is already "%2B" and stays as it is.
        return encode(path).replace("+", "%20").replace("%2F", "/");
    }
}
