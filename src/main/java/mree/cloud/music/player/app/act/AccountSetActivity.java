/*
 * Keeps, in static fields shared across the app, the account being set up and whether it is being
 * edited. setSource replaces both together.
 */
package mree.cloud.music.player.app.act;

import mree.cloud.music.player.common.model.SourceInfo;

/**
 * Holds the account being set up (ScanFragment sets it when a scan starts) and whether it is
 * being edited.
 */
public class AccountSetActivity {
    private static SourceInfo source;
    private static boolean editing;

    public static void setSource(SourceInfo sourceInfo, boolean edit) {
        source = sourceInfo;
        editing = edit;
    }
}
