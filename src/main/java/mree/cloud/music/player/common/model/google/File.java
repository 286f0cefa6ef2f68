/*
 * Mirrors one Google Drive file from JSON; mimeType tells folders from files, and parents holds
 * the ids of the folders containing it.
 */
package mree.cloud.music.player.common.model.google;

import java.util.List;

/**
 * A Google Drive file; folders have the mime type application/vnd.google-apps.folder.
 */
public class File {
    private String id;
    private String name;
    private String mimeType;
    private List<String> parents;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<String> getParents() {
        return parents;
    }
}
