/*
 * Lists a Box folder one page at a time and builds the URL a Box file streams from. Both requests
 * go through CloudService and carry the account's Bearer token.
 */
package mree.cloud.music.player.api.service;

import java.io.IOException;

import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.box.FolderItems;

/**
 * Box Content API 2.0. The root folder's id is "0".
 */
public class BoxService extends CloudService {

    public BoxService(String accessToken) {
        super(accessToken);
    }

    public FolderItems getFolderItems(String folderId, int limit, int offset) throws IOException {
        // Only id, type and name are asked for. limit and offset choose the page, so offset 100
        // with limit 100 gives the second hundred items.
        return get(AuthConfig.BOX_API_URL + "/folders/" + encodePath(folderId) + "/items?fields=id,type,name&limit="
                + limit + "&offset=" + offset, FolderItems.class);
    }

    /** The content URL; it needs the Bearer header, which MediaPlayerWrapper adds for Box. */
    @Override
    public String getStreamUrl(SongInfo song) throws IOException {
        return AuthConfig.BOX_API_URL + "/files/" + encodePath(song.getId()) + "/content";
    }
}
