/*
 * Mirrors a Dropbox metadata entry read from JSON with Gson; tag tells files from folders, and
 * both path forms are kept as sent.
 */
package mree.cloud.music.player.common.model.dropbox;

import com.google.gson.annotations.SerializedName;

/**
 * A Dropbox file or folder metadata entry (tag "file" or "folder").
 */
public class Entry {
    /**
     * The key .tag is not a legal Java name, so the annotation maps it onto tag.
     */
    @SerializedName(".tag")
    private String tag;
    private String id;
    private String name;
    @SerializedName("path_lower")
    private String pathLower;
    @SerializedName("path_display")
    private String pathDisplay;

    public String getTag() {
        return tag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }
}
