/*
 * Lists Dropbox folders and gets short-lived links for playback, all as JSON POSTs to API v2. A
 * listing starts with listFolder, and further pages come from listFolderContinue using the cursor
 * the previous reply returned.
 */
package mree.cloud.music.player.api.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.dropbox.ListFolder;
import mree.cloud.music.player.common.model.dropbox.TemporaryLink;

/**
 * Dropbox API v2. Paths are "" for the root, "/a/b", or a file id "id:...".
 */
public class DropboxService extends CloudService {

    public DropboxService(String accessToken) {
        super(accessToken);
    }

    public ListFolder listFolder(String path, boolean recursive) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("path", path);
        body.put("recursive", recursive);
        // recursive true asks for every descendant rather than only the direct children.
        return postJson(AuthConfig.DROPBOX_API_URL + "/files/list_folder", body, ListFolder.class);
    }

    public ListFolder listFolderContinue(String cursor) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("cursor", cursor);
        // Only the cursor is sent; the path and recursive flag travel inside it.
        return postJson(AuthConfig.DROPBOX_API_URL + "/files/list_folder/continue", body, ListFolder.class);
    }

    public TemporaryLink getTemporaryLink(String path) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("path", path);
        return postJson(AuthConfig.DROPBOX_API_URL + "/files/get_temporary_link", body, TemporaryLink.class);
    }

    @Override
    public String getStreamUrl(SongInfo song) throws IOException {
        // The song id is passed as the path, so it may be a file id or a path. Each call asks
        // Dropbox for a fresh link.
        return getTemporaryLink(song.getId()).getLink();
    }
}
