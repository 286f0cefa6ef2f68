/*
 * Mirrors a OneDrive driveItem read with Gson; the annotations bind the public capitalized fields
 * to lowercase JSON keys, and Children nests further Items.
 */
package mree.cloud.music.player.common.model.onedrive;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A OneDrive (Microsoft Graph) driveItem. Folder is set for folders only; Children only when they
 * were asked for with $expand=children.
 */
public class Item {
    @SerializedName("id")
    public String Id;
    @SerializedName("name")
    public String Name;
    /**
     * Kept as a raw JsonObject, so its inner fields need no class of their own.
     */
    @SerializedName("folder")
    public JsonObject Folder;
    @SerializedName("children")
    public List<Item> Children;
    /** A short-lived link to the content that needs no token. */
    @SerializedName("@microsoft.graph.downloadUrl")
    public String DownloadUrl;
}
