/*
 * Holds one account: identity, display name, source type, sign-in state, OAuth tokens with their
 * expiry, and the outcome of its last scan. Unlike songs and folders, an account is identified by
 * its id alone in equals and hashCode.
 */
package mree.cloud.music.player.common.model;

import java.io.Serializable;

import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.auth.SourceState;

/**
 * One account, a row of the Accounts table. The id is Accounts._id as text.
 */
public class SourceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String name;
    private SourceType type;
    private SourceState state;
    /**
     * Both tokens are ordinary fields, so they are serialized with the rest of the object wherever
     * it is written out.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * Primitive, so it is 0 until set, a time long past.
     */
    private long expire;
    /**
     * Boxed, so it stays null until a count is set; unboxing it to long before then throws
     * NullPointerException.
     */
    private Long scannedSong;
    /**
     * Null until set; a saved row holds the ScanStatus code.
     */
    private ScanStatus scanStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public SourceState getState() {
        return state;
    }

    public void setState(SourceState state) {
        this.state = state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * When the access token expires, in milliseconds since the epoch.
     */
    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    /**
     * How many songs the last scan stored.
     */
    public Long getScannedSong() {
        return scannedSong;
    }

    public void setScannedSong(Long scannedSong) {
        this.scannedSong = scannedSong;
    }

    public ScanStatus getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(ScanStatus scanStatus) {
        this.scanStatus = scanStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SourceInfo)) return false;
        SourceInfo other = (SourceInfo) o;
        // A null id makes an account equal only to itself, and hashCode gives it 0, consistent
        // with this.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
