/*
 * Walks a OneDrive folder tree depth first and hands every item that is not a folder to ScanTask's
 * addSong. The service comes from CloudClients, built from the source's id and its stored access
 * token. Each folder's children are read page by page: the first page by item id, and each later
 * page by following the previous page's next link until a page has none. Subfolders are entered as
 * soon as they are met, so a song's path is the scanned folder's path joined with each name on the
 * way down.
 */
package mree.cloud.music.player.app.scan.task;

import android.content.Context;

import java.io.IOException;

import mree.cloud.music.player.api.service.OneDriveService;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.onedrive.Item;
import mree.cloud.music.player.common.model.onedrive.ItemList;

/**
 * Scans a OneDrive folder by item id ("/" is the root), page by page through the next links.
 */
public class OneDriveScanTask extends ScanTask<OneDriveService> {

    // The context is the caller's; the scan needs none.
    public OneDriveScanTask(Context context, SourceInfo source, FolderInfo folder) {
        super(source, folder, CloudClients.getOneDriveService(source.getId(),
                SourceRepository.getAccessToken(source.getId())));
    }

    @Override
    protected void scan() throws IOException {
        walk(folder.getId(), folder.getPath());
    }

    private void walk(String id, String path) throws IOException {
        // A page with a null NextLink ends the loop for this folder, after its items have been
        // handled.
        for (ItemList page = service.listChildren(id); page != null;
                page = page.NextLink == null ? null : service.listChildrenPage(page.NextLink)) {
            for (Item item : page.Value) {
                if (item.Folder != null) {
                    walk(item.Id, join(path, item.Name));
                } else {
                    // The last argument is the id of the folder being listed, not its path.
                    addSong(item.Id, item.Name, join(path, item.Name), id);
                }
            }
        }
    }
}
