/*
 * Lists cover kinds; the constants carry no codes, only their declared order.
 */
package mree.cloud.music.player.common.ref;

/**
 * Kinds of album cover a song can have, in the order they are tried.
 */
public enum CoverSourceType {
    RESOURCE,
    BYTE_ARRAY,
    BITMAP,
    URL
}
