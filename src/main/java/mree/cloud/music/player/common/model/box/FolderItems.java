/*
 * Wraps the entry list of one Box folder page, filled from JSON and only read afterwards.
 */
package mree.cloud.music.player.common.model.box;

import java.util.List;

/**
 * One page (limit and offset as asked) of a Box folder's items.
 */
public class FolderItems {
    private List<Entry> entries;

    public List<Entry> getEntries() {
        return entries;
    }
}
