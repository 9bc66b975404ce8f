/*
 * Room data access for saved documents in MediaModelDB. The name lookup, the update and the delete
 * all match on media_name, and the default methods adapt a DocumentEntity or MediaItem to those
 * name-based calls.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import model.MediaItem;
import models.DocumentEntity;

import java.util.List;

/** Saved documents in the MediaModelDB table; a document is known by its name. */
@Dao
public interface MediaDao {

    @Query("SELECT * FROM MediaModelDB")
    List<DocumentEntity> getAllDocuments();

    /**
     * Returns the first matching row, or null when none matches.
     */
    @Query("SELECT * FROM MediaModelDB WHERE media_name = :name LIMIT 1")
    DocumentEntity findByName(String name);

    @Insert
    void insertDocument(DocumentEntity document);

    @Query("UPDATE MediaModelDB SET media_path = :path, media_mime_type = :extension, Media_type = :type, timeStamp = :time WHERE media_name = :name")
    void update(String name, String path, String extension, int type, long time);

    @Query("DELETE FROM MediaModelDB WHERE media_name = :name")
    void deleteByName(String name);

    default DocumentEntity findDocument(DocumentEntity document) {
        return findByName(document.getName());
    }

    default void updateDocument(DocumentEntity document) {
        update(document.getName(), document.getPath(), document.getExtension(), document.getType(), document.getTime());
    }

    /**
     * The item's title must equal the stored media_name, or nothing is deleted.
     */
    default void deleteItem(MediaItem item) {
        deleteByName(item.getTitle());
    }
}
