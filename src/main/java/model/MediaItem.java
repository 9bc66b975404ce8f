/*
 * Plain Serializable holder for one listed media entry, so whole items can be put in intent extras
 * or bundles, or kept in the shared lists of GlobalState. Counts, durations, sizes and dates are
 * kept as strings, exactly as they were set.
 */
package model;

import java.io.Serializable;

/**
 * One photo, video, track, album, folder or document page as listed, played and cast by the app.
 */
public class MediaItem implements Serializable {

    // 1 video, 2 image, 3 audio, 4 document, 5 image album, 6 audio album, 7 video folder
    private int type;
    private int position;
    private String id;
    private String title;
    private String folderName;
    private String bucketId;
    private String path;
    private String thumbnailPath;
    private String artist;
    private String count;
    private String mimeType;
    private String duration;
    private String size;
    private String dateAdded;
    private String folder;
    private String extension;

    /**
     * The type holds one of the codes listed on the field; nothing here checks the range.
     */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public void setPosition(int position) { this.position = position; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getFolderName() { return folderName; }
    public void setFolderName(String folderName) { this.folderName = folderName; }

    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getThumbnailPath() { return thumbnailPath; }
    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }

    /**
     * The subtitle is the artist text set through setArtist.
     */
    public String getSubtitle() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }

    /**
     * Returns the count string set through setCount, unparsed.
     */
    public String getMediaCount() { return count; }
    public void setCount(String count) { this.count = count; }

    /**
     * mimeType and size have no getters; getDetails is the only method that reads them.
     */
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }

    public void setSize(String size) { this.size = size; }

    public String getDateAdded() { return dateAdded; }
    public void setDateAdded(String dateAdded) { this.dateAdded = dateAdded; }

    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }

    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    /**
     * Concatenates five fields, and unset ones print as "null", for example "type=2, title=null,
     * path=/a.jpg, mimeType=null, size=null".
     */
    public String getDetails() {
        return "type=" + type + ", title=" + title + ", path=" + path + ", mimeType=" + mimeType + ", size=" + size;
    }
}
