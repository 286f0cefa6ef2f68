/*
 * Shared string keys, so whoever builds an intent, fragment arguments or DetailFragment parameters
 * and whoever reads them agree on one name for each value.
 */
package mree.cloud.music.player.app.util;

/**
 * Keys of intent extras, fragment arguments and fragment parameters.
 */
public class Constants {
    /** A SourceInfo in a fragment's arguments. */
    public static final String ARG_SOURCE_INFO = "source_info";
    /** A SourceInfo in an activity's intent (the same key AddAccountDialog gives AuthActivity). */
    public static final String EXTRA_SOURCE = "source_name";
    /** Whether AuthActivity starts a scan after signing in. */
    public static final String EXTRA_AUTO_SCAN = "AUTO_SCAN";
    /** DetailFragment parameters: the FragmentType code, and the account, the album and artist or the playlist. */
    public static final String KEY_FRAGMENT_TYPE = "fragment_type";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_PLAYLIST_ID = "playlist_id";
}
