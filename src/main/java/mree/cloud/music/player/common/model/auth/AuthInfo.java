/*
 * Holds the values one provider needs for OAuth: the URLs and grant types for a first sign-in and
 * for a refresh, the response type, the scopes, the redirect URI and the client's id and secret.
 * It is a plain bean with no checks or defaults, and unlike the model classes it does not
 * implement Serializable.
 */
package mree.cloud.music.player.common.model.auth;

/**
 * A provider's OAuth settings, stored as JSON in the preferences.
 */
public class AuthInfo {
    /**
     * No field has a default; each getter returns null until its setter, or the JSON reader, fills
     * it.
     */
    private String authGrantType;
    private String authUrl;
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String refreshGrantType;
    private String refreshUrl;
    private String respType;
    /**
     * One string rather than a list, so several scopes travel already joined in a single value.
     */
    private String scopes;

    public String getAuthGrantType() {
        return authGrantType;
    }

    public void setAuthGrantType(String authGrantType) {
        this.authGrantType = authGrantType;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getRefreshGrantType() {
        return refreshGrantType;
    }

    public void setRefreshGrantType(String refreshGrantType) {
        this.refreshGrantType = refreshGrantType;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    public String getRespType() {
        return respType;
    }

    public void setRespType(String respType) {
        this.respType = respType;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }
}
