/*
 * Holds one playlist's id, name, origin and offline flag as a plain serializable bean. It has no
 * equals or hashCode, so two instances for the same playlist compare only by identity.
 */
package mree.cloud.music.player.common.model;

import java.io.Serializable;

import mree.cloud.music.player.common.ref.audio.PlaylistType;

/**
 * A playlist, a row of the Playlists table. offlineStatus is its online_status column: 1 when the
 * playlist is kept offline, 0 otherwise.
 */
public class PlaylistInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Null until set; a saved row holds the PlaylistType code.
     */
    private PlaylistType type;
    private int offlineStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PlaylistType getType() {
        return type;
    }

    public void setType(PlaylistType type) {
        this.type = type;
    }

    public int getOfflineStatus() {
        return offlineStatus;
    }

    public void setOfflineStatus(int offlineStatus) {
        this.offlineStatus = offlineStatus;
    }
}
