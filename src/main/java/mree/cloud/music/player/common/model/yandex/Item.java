package mree.cloud.music.player.common.model.yandex;

/**
 * A file or folder on Yandex Disk: type "file" or "dir", path like "disk:/Music/a.mp3".
 */
public class Item {
    private String name;
    private String path;
    private String type;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
