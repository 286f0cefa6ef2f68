/*
 * Lists a Dropbox folder once with the recursive flag and follows the cursor until has_more is
 * false. Because the listing already covers every level, folder entries are skipped and only files
 * are stored. Each file's parent is taken from its lowercased path rather than an id.
 */
package mree.cloud.music.player.app.scan.task;

import android.content.Context;

import java.io.IOException;

import mree.cloud.music.player.api.service.DropboxService;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.dropbox.Entry;
import mree.cloud.music.player.common.model.dropbox.ListFolder;

/**
 * Scans a Dropbox folder by path with one recursive listing, page by page through the cursor.
 */
public class DropboxScanTask extends ScanTask<DropboxService> {

    // The context is the caller's; the scan needs none.
    public DropboxScanTask(Context context, SourceInfo source, FolderInfo folder) {
        super(source, folder, CloudClients.getDropboxService(source.getId(),
                SourceRepository.getAccessToken(source.getId())));
    }

    @Override
    protected void scan() throws IOException {
        // The root is "" for Dropbox; the tree's root folder carries "/".
        String path = "/".equals(folder.getPath()) ? "" : folder.getPath();
        // The first page comes from listFolder. The next ones come from listFolderContinue with
        // the previous page's cursor while has_more is true, and then page becomes null to end the
        // loop.
        for (ListFolder page = service.listFolder(path, true); page != null;
                page = page.isHas_more() ? service.listFolderContinue(page.getCursor()) : null) {
            for (Entry entry : page.getEntries()) {
                // Only "file" entries are stored. Folder entries need no walk, because the
                // recursive listing already returns their files.
                if ("file".equals(entry.getTag())) {
                    // The parent is everything before the last slash of the lowercased path.
                    // "/music/a.mp3" gives "/music", and "/a.mp3" gives "", which is stored as
                    // "/". The stored path is the display path, which keeps its case.
                    String parent = entry.getPathLower().substring(0, entry.getPathLower().lastIndexOf('/'));
                    addSong(entry.getId(), entry.getName(), entry.getPathDisplay(), parent.isEmpty() ? "/" : parent);
                }
            }
        }
    }
}
