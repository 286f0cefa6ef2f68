/*
 * Holds the href of a Yandex Disk download answer.
 */
package mree.cloud.music.player.common.model.yandex;

/**
 * The answer of resources/download: a link to the content that needs no token.
 */
public class Link {
    private String href;

    public String getHref() {
        return href;
    }
}
