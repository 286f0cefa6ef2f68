/*
 * Holds one page of Google Drive files together with the token that asks for the page after it.
 */
package mree.cloud.music.player.common.model.google;

import java.util.List;

/**
 * One page of a files listing; nextPageToken is null on the last page.
 */
public class FileList {
    private List<File> files;
    private String nextPageToken;

    public List<File> getFiles() {
        return files;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
