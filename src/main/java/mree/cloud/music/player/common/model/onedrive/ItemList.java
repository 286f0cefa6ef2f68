/*
 * Holds one page of a OneDrive folder's children; the annotations bind Value and NextLink to value
 * and @odata.nextLink.
 */
package mree.cloud.music.player.common.model.onedrive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a folder's children; NextLink is the next page's URL, null on the last page.
 */
public class ItemList {
    @SerializedName("value")
    public List<Item> Value;
    @SerializedName("@odata.nextLink")
    public String NextLink;
}
