/*
 * Mirrors one Box item read from JSON; with no setters, its private fields are filled by
 * reflection and only read afterwards.
 */
package mree.cloud.music.player.common.model.box;

/**
 * A Box item: type "file" or "folder".
 */
public class Entry {
    private String type;
    private String id;
    private String name;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
