/*
 * Walks a Box folder tree depth first by folder id. Each folder is read in pages of up to PAGE
 * entries by offset. A subfolder is walked fully before the rest of its parent's page. Every other
 * entry goes to addSong with the id of the folder it was found in.
 */
package mree.cloud.music.player.app.scan.task;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import mree.cloud.music.player.api.service.BoxService;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.box.Entry;

/**
 * Scans a Box folder by id ("0" is the root), in pages of 100 by offset.
 */
public class BoxScanTask extends ScanTask<BoxService> {
    private static final int PAGE = 100;

    // The context is the caller's; the scan needs none.
    public BoxScanTask(Context context, SourceInfo source, FolderInfo folder) {
        // The service is built from the account id and the access token stored for it.
        super(source, folder, CloudClients.getBoxService(source.getId(),
                SourceRepository.getAccessToken(source.getId())));
    }

    @Override
    protected void scan() throws IOException {
        walk(folder.getId(), folder.getPath());
    }

    private void walk(String id, String path) throws IOException {
        List<Entry> entries;
        int offset = 0;
        // Keeps asking while a page comes back full. For 250 entries the offsets are 0, 100 and
        // 200, and the third page of 50 ends the loop. Exactly 100 entries costs one more request
        // that returns an empty page.
        do {
            entries = service.getFolderItems(id, PAGE, offset).getEntries();
            for (Entry entry : entries) {
                // Any type other than "folder" is passed on as a file. addSong then keeps only the
                // names with audio extensions.
                if ("folder".equals(entry.getType())) {
                    walk(entry.getId(), join(path, entry.getName()));
                } else {
                    addSong(entry.getId(), entry.getName(), join(path, entry.getName()), id);
                }
            }
            offset += PAGE;
        } while (entries.size() >= PAGE);
    }
}
