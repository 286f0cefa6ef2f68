/*
 * Reads OneDrive items through Microsoft Graph under me/drive, either by path with children
 * expanded or by id. Children are listed page by page following nextLink. Both "/" and the empty
 * string mean the root.
 */
package mree.cloud.music.player.api.service;

import java.io.IOException;

import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.onedrive.Item;
import mree.cloud.music.player.common.model.onedrive.ItemList;

/**
 * OneDrive through Microsoft Graph (me/drive).
 */
public class OneDriveService extends CloudService {
    private static final String DRIVE = "/me/drive";

    public OneDriveService(String accessToken) {
        super(accessToken);
    }

    /**
     * The item at a path ("/" is the root) with its children.
     */
    public Item getItem(String path) throws IOException {
        // A path is addressed as root:path:, so "/Music/a b" becomes "/root:/Music/a%20b:".
        String url = "/".equals(path) || path.isEmpty() ? "/root" : "/root:" + encodePath(path) + ":";
        return get(AuthConfig.ONEDRIVE_API_URL + DRIVE + url + "?$expand=children", Item.class);
    }

    public Item getItemById(String id) throws IOException {
        return get(itemUrl(id), Item.class);
    }

    /** The first page of an item's children ("/" is the root); ItemList.NextLink leads on. */
    public ItemList listChildren(String id) throws IOException {
        return get(itemUrl(id) + "/children", ItemList.class);
    }

    public ItemList listChildrenPage(String nextLink) throws IOException {
        // nextLink is already a full URL from Graph and is used as given, with the token added by
        // get.
        return get(nextLink, ItemList.class);
    }

    private static String itemUrl(String id) throws IOException {
        // The id is encoded like a path, and "/" or the empty string selects the root.
        return AuthConfig.ONEDRIVE_API_URL + DRIVE + ("/".equals(id) || id.isEmpty() ? "/root" : "/items/" + encodePath(id));
    }

    @Override
    public String getStreamUrl(SongInfo song) throws IOException {
        // Each call fetches the item again to get its current download URL.
        return getItemById(song.getId()).DownloadUrl;
    }
}
