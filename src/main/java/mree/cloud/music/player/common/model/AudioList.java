/*
 * Keeps a play queue as two lists: the songs, and playOrder, whose entries are indexes into the
 * songs in the sequence they play. removeSong renumbers playOrder so it stays valid, and
 * getOrderOfSong maps a song back to its place in that sequence.
 */
package mree.cloud.music.player.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A play queue: the songs, and the order they play in as indices into the list.
 */
public class AudioList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SongInfo> list = new ArrayList<>();
    /**
     * Every entry must be a valid index into list; setList and setPlayOrder each replace one list
     * alone, so a caller must keep the two in step.
     */
    private List<Integer> playOrder = new ArrayList<>();

    public AudioList() {
    }

    /**
     * A queue of the given songs that plays them in list order.
     */
    public AudioList(List<SongInfo> songs) {
        // Copies the given list, so later changes to the caller's list do not reach the queue;
        // three songs give playOrder [0, 1, 2].
        list = new ArrayList<>(songs);
        for (int i = 0; i < list.size(); i++) {
            playOrder.add(i);
        }
    }

    public List<SongInfo> getList() {
        return list;
    }

    public void setList(List<SongInfo> list) {
        this.list = list;
    }

    public List<Integer> getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(List<Integer> playOrder) {
        this.playOrder = playOrder;
    }

    /**
     * Removes the song with this id from the list and from the play order; later indices move
     * down by one.
     */
    public void removeSong(String id) {
        // Only the first song with a matching id is removed. Example: list [A, B, C], playOrder
        // [2, 0, 1], removing B at index 1 leaves list [A, C] and playOrder [1, 0].
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).getId() != null && list.get(index).getId().equals(id)) {
                list.remove(index);
                List<Integer> order = new ArrayList<>();
                for (Integer i : playOrder) {
                    if (i != index) {
                        order.add(i > index ? i - 1 : i);
                    }
                }
                playOrder = order;
                return;
            }
        }
    }

    /**
     * The position of the song in the play order, or -1 when it is not queued.
     */
    public int getOrderOfSong(SongInfo song) {
        if (song == null) {
            return -1;
        }
        for (int j = 0; j < playOrder.size(); j++) {
            SongInfo queued = list.get(playOrder.get(j));
            // Matches by identity or equal id; unlike SongInfo.equals, the account id is ignored,
            // and a queued song with a null id matches only itself.
            if (queued == song || (queued.getId() != null && queued.getId().equals(song.getId()))) {
                return j;
            }
        }
        return -1;
    }
}
