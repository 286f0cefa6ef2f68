/*
 * Browses Google Drive folders page by page and builds the stream URL for a file. Every listing is
 * a files query on the parent id, trimmed to the fields in FIELDS.
 */
package mree.cloud.music.player.api.service;

import java.io.IOException;

import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.google.File;
import mree.cloud.music.player.common.model.google.FileList;

/**
 * Google Drive API v3.
 */
public class GoogleDriveService extends CloudService {
    /**
     * Also used inside files(...) for listings, so single files and listing entries carry the same
     * fields.
     */
    private static final String FIELDS = "id,name,mimeType,parents";

    public GoogleDriveService(String accessToken) {
        super(accessToken);
    }

    /** The first page of the files at the top of the drive. */
    public FileList listFiles() throws IOException {
        return listChildren("root");
    }

    public File getFile(String id) throws IOException {
        return get(AuthConfig.GOOGLE_DRIVE_API_URL + "/files/" + encodePath(id) + "?fields=" + encode(FIELDS), File.class);
    }

    public FileList listChildren(String parentId) throws IOException {
        return listChildrenPage(parentId, null);
    }

    /** A page of a folder's files; a null token asks for the first. */
    public FileList listChildrenPage(String parentId, String pageToken) throws IOException {
        // The id sits inside single quotes in the query language, so a quote in it is escaped. For
        // example a'b gives 'a\'b' in parents and trashed = false. Trashed files are left out.
        String query = "'" + parentId.replace("'", "\\'") + "' in parents and trashed = false";
        // nextPageToken is asked for so the caller can fetch the next page. pageToken is appended
        // only when one is given.
        return get(AuthConfig.GOOGLE_DRIVE_API_URL + "/files?q=" + encode(query) + "&fields="
                + encode("nextPageToken,files(" + FIELDS + ")")
                + (pageToken == null ? "" : "&pageToken=" + encode(pageToken)), FileList.class);
    }

    /** The content URL carries the token, since the player sends no header for Google Drive. */
    @Override
    public String getStreamUrl(SongInfo song) throws IOException {
        // The token is encoded into the query because it travels in the URL itself.
        return AuthConfig.GOOGLE_DRIVE_API_URL + "/files/" + encodePath(song.getId()) + "?alt=media&access_token="
                + encode(getAccessToken());
    }
}
