/*
 * Walks a Google Drive folder tree depth first by id, reading each folder's children page by page
 * through next-page tokens. A child whose MIME type contains "folder" is walked with a joined
 * path. Every other child goes to addSong with the id of the folder being walked.
 */
package mree.cloud.music.player.app.scan.task;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import mree.cloud.music.player.api.service.GoogleDriveService;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.google.File;
import mree.cloud.music.player.common.model.google.FileList;

/**
 * Scans a Google Drive folder by id (none: the root), page by page through the page tokens.
 */
public class GoogleDriveScanTask extends ScanTask<GoogleDriveService> {

    // The context is the caller's; the scan needs none.
    public GoogleDriveScanTask(Context context, SourceInfo source, FolderInfo folder) {
        super(source, folder, CloudClients.getGoogleDriveService(source.getId(),
                SourceRepository.getAccessToken(source.getId())));
    }

    @Override
    protected void scan() throws IOException {
        // A null or empty folder id is replaced by "root". In that case the top-level files get
        // "root" as their parent id.
        walk(TextUtils.isEmpty(folder.getId()) ? "root" : folder.getId(), folder.getPath());
    }

    private void walk(String id, String path) throws IOException {
        // listChildren gives the first page. While the page has a non-empty next-page token,
        // listChildrenPage fetches the next one, and an empty token ends the loop.
        for (FileList page = service.listChildren(id); page != null; page = TextUtils.isEmpty(page.getNextPageToken())
                ? null : service.listChildrenPage(id, page.getNextPageToken())) {
            for (File file : page.getFiles()) {
                // Any MIME type containing "folder" counts as a folder. Everything else is offered
                // to addSong, which then filters by file extension, not by MIME type.
                if (file.getMimeType().contains("folder")) {
                    walk(file.getId(), join(path, file.getName()));
                } else {
                    addSong(file.getId(), file.getName(), join(path, file.getName()), id);
                }
            }
        }
    }
}
