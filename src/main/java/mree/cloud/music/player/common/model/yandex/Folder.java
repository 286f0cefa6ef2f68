/*
 * Wraps a Yandex Disk folder answer; the JSON key _embedded is the field's own name.
 */
package mree.cloud.music.player.common.model.yandex;

/**
 * A Yandex Disk folder resource with one page of its items.
 */
public class Folder {
    private ResourceList _embedded;

    public ResourceList get_embedded() {
        return _embedded;
    }
}
