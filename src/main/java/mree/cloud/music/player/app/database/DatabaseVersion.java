/*
 * Schema version given to the helper; raising it runs the empty onUpgrade.
 */
package mree.cloud.music.player.app.database;

public class DatabaseVersion {
    public static final Integer VERSION = 1;
}
