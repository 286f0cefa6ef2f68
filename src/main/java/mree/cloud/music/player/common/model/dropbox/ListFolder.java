/*
 * Holds one page of a Dropbox folder listing along with the cursor for continuing it.
 */
package mree.cloud.music.player.common.model.dropbox;

import java.util.List;

/**
 * One page of files/list_folder; while has_more, the cursor fetches the next.
 */
public class ListFolder {
    private List<Entry> entries;
    private String cursor;
    /**
     * Named as the JSON key itself, so Gson fills it without an annotation.
     */
    private boolean has_more;

    public List<Entry> getEntries() {
        return entries;
    }

    public String getCursor() {
        return cursor;
    }

    public boolean isHas_more() {
        return has_more;
    }
}
