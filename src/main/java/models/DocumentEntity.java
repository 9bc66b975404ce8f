/*
 * Room maps each instance to one row, taking column names from @ColumnInfo rather than from the
 * field names, so a field can be renamed freely but changing a column string changes the stored
 * schema. Because every field is private, Room reads and writes rows only through the getter and
 * setter pairs, which must keep matching names and types.
 */
package models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved document: one row of AppDatabase's MediaModelDB table (name, path, extension as its mime
 * type column, type, time saved).
 */
@Entity(tableName = "MediaModelDB")
public class DocumentEntity {
    /**
     * With autoGenerate, an entity inserted with uid 0 gets the next row id from SQLite.
     */
    @PrimaryKey(autoGenerate = true)
    private int uid;
    @ColumnInfo(name = "media_name")
    private String name;
    @ColumnInfo(name = "media_path")
    private String path;
    @ColumnInfo(name = "media_mime_type")
    private String extension;
    @ColumnInfo(name = "Media_type")
    private int type;
    @ColumnInfo(name = "timeStamp")
    private long time;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
