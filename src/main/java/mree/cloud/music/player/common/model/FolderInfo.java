/*
 * Holds one folder of an account: id, name, parent id, path, account and its type, and an offline
 * flag. Identity is the pair of id and account id, which equals and hashCode both use. Sets and
 * maps keyed by folders therefore treat the same folder read twice as one entry, whatever its name
 * or path.
 */
package mree.cloud.music.player.common.model;

import java.io.Serializable;

import mree.cloud.music.player.common.ref.SourceType;

/**
 * A folder of an account, a row of the Folders table when it is saved for scanning.
 * Two folders are equal when their id and account are, so a folder read back from the database
 * matches the one listed from its source.
 */
public class FolderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String parentId;
    private String path;
    private SourceType accountType;
    private String accountId;
    private boolean offlineState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public SourceType getAccountType() {
        return accountType;
    }

    public void setAccountType(SourceType accountType) {
        this.accountType = accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isOfflineState() {
        return offlineState;
    }

    public void setOfflineState(boolean offlineState) {
        this.offlineState = offlineState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FolderInfo)) return false;
        FolderInfo other = (FolderInfo) o;
        // A null id makes a folder equal only to itself, even beside another folder with a null id
        // and the same account; two null account ids count as equal.
        return id != null && id.equals(other.id)
                && (accountId == null ? other.accountId == null : accountId.equals(other.accountId));
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields equals compares, so equal folders always hash alike; id "x"
        // with a null account hashes to 31 times the hash of "x".
        return 31 * (id == null ? 0 : id.hashCode()) + (accountId == null ? 0 : accountId.hashCode());
    }
}
