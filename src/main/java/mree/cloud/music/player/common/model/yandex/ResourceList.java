/*
 * Holds the items list of one Yandex Disk folder page.
 */
package mree.cloud.music.player.common.model.yandex;

import java.util.List;

/**
 * The items of a folder page (limit and offset as asked).
 */
public class ResourceList {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
