/*
 * Reads Yandex Disk folders page by page and gets download links, naming resources by path and
 * sending the token under the OAuth scheme.
 */
package mree.cloud.music.player.api.service;

import java.io.IOException;

import mree.cloud.music.player.app.util.AuthConfig;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.model.yandex.Folder;
import mree.cloud.music.player.common.model.yandex.Link;

/**
 * Yandex Disk REST API. Resources are named by path ("disk:/Music").
 */
public class YandexService extends CloudService {

    public YandexService(String accessToken) {
        super(accessToken);
    }

    @Override
    protected String authorization() {
        // Yandex takes "OAuth <token>" rather than Bearer, and this override changes every request
        // this service sends.
        return "OAuth " + getAccessToken();
    }

    public Folder getFolder(String path, int limit, int offset) throws IOException {
        // The path is a query parameter, so it goes through encode, not encodePath, and its
        // slashes are encoded too.
        return get(AuthConfig.YANDEX_DISK_API_URL + "/resources?path=" + encode(path) + "&limit=" + limit
                + "&offset=" + offset, Folder.class);
    }

    public Link getDownloadLink(String path) throws IOException {
        return get(AuthConfig.YANDEX_DISK_API_URL + "/resources/download?path=" + encode(path), Link.class);
    }

    @Override
    public String getStreamUrl(SongInfo song) throws IOException {
        // Uses the song's path, not its id, because Yandex resources are named by path.
        return getDownloadLink(song.getPath()).getHref();
    }
}
