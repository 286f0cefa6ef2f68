/*
 * Holds the single link field of a Dropbox temporary-link answer.
 */
package mree.cloud.music.player.common.model.dropbox;

/**
 * The answer of files/get_temporary_link: a link to the content that needs no token.
 */
public class TemporaryLink {
    private String link;

    public String getLink() {
        return link;
    }
}
