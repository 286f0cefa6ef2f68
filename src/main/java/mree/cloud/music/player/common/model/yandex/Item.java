/*
 * Mirrors one Yandex Disk resource; every field, the underscored resource_id included, is named
 * exactly as its JSON key, so no annotations are needed.
 */
package mree.cloud.music.player.common.model.yandex;

/**
 * A file or folder on Yandex Disk: type "file" or "dir", path like "disk:/Music/a.mp3", and a
 * resource_id unique across users' disks.
 */
public class Item {
    private String name;
    private String path;
    private String type;
    private String resource_id;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public String getResource_id() {
        return resource_id;
    }
}
