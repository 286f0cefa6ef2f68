/*
 * Walks a Yandex Disk folder tree depth first by disk path. Each request asks the service for at
 * most PAGE items at the current offset. Every item whose type is not "dir" goes to ScanTask's
 * addSong, and each subfolder is walked as soon as it is met, before the rest of its parent's
 * page.
 */
package mree.cloud.music.player.app.scan.task;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import mree.cloud.music.player.api.service.YandexService;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.yandex.Item;

/**
 * Scans a Yandex Disk folder by path, in pages of 100 by offset. A song's id is its resource_id,
 * unique to the account's disk; its path is the disk path, which the download link is asked for.
 */
public class YandexScanTask extends ScanTask<YandexService> {
    private static final int PAGE = 100;

    // The context is the caller's; the scan needs none.
    public YandexScanTask(Context context, SourceInfo source, FolderInfo folder) {
        super(source, folder, CloudClients.getYandexService(source.getId(),
                SourceRepository.getAccessToken(source.getId())));
    }

    @Override
    protected void scan() throws IOException {
        // The tree's root folder carries "/" as its path.
        walk("/".equals(folder.getPath()) ? "disk:/" : folder.getPath());
    }

    /**
     * path is always a disk path: either "disk:/" or a path taken from a listed item.
     */
    private void walk(String path) throws IOException {
        List<Item> items;
        int offset = 0;
        do {
            items = service.getFolder(path, PAGE, offset).get_embedded().getItems();
            for (Item item : items) {
                if ("dir".equals(item.getType())) {
                    walk(item.getPath());
                } else {
                    // The folder being listed is passed as the song's parent, by its path.
                    addSong(item.getResource_id(), item.getName(), item.getPath(), path);
                }
            }
            // Paging stops at the first page shorter than PAGE. A folder of exactly 200 items
            // takes three requests, at offsets 0, 100 and 200, and the third one comes back empty.
            offset += PAGE;
        } while (items.size() >= PAGE);
    }
}
