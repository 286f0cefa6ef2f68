/*
 * Carries one song between the database, the cloud listings and the play queue. Its tags (album,
 * artists, genre, title, track, year, duration) sit beside where the song lives (path, fileName,
 * downloadUrl, parentId) and who owns it (accountId, sourceType, status). equals and hashCode use
 * only id and account id, so the same id under two accounts makes two distinct songs, and every
 * other field may differ between equal songs.
 */
package mree.cloud.music.player.common.model;

import java.io.Serializable;

import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.audio.AudioStatus;

/**
 * One song, a row of the Audio table. The id is the Audio column: the file path for local songs,
 * the provider's file id for cloud ones.
 */
public class SongInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Part of the identity together with accountId; a null id makes a song equal only to itself.
     */
    private String id;
    private String accountId;
    private String album;
    private String albumArtist;
    private String artist;
    private String genre;
    /**
     * Primitive, so it reads 0 until set; track and year behave the same way.
     */
    private long duration;
    private String fileName;
    private String path;
    private String downloadUrl;
    /**
     * Null until set, like status; saved rows hold each enum's code rather than its name.
     */
    private SourceType sourceType;
    private AudioStatus status;
    private String thumbnail;
    private String title;
    private int track;
    private int year;
    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Length in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public AudioStatus getStatus() {
        return status;
    }

    public void setStatus(AudioStatus status) {
        this.status = status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SongInfo)) return false;
        SongInfo other = (SongInfo) o;
        // Two songs with the same path in different accounts differ, because accountId is part of
        // the key; two null account ids count as equal here.
        return id != null && id.equals(other.id)
                && (accountId == null ? other.accountId == null : accountId.equals(other.accountId));
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal songs always share a hash; change both
        // methods together or hashed collections of songs lose entries.
        return 31 * (id == null ? 0 : id.hashCode()) + (accountId == null ? 0 : accountId.hashCode());
    }
}
