/*
 * Implements MediaDao over a RoomDatabase. Inserts go through an insertion adapter, while update
 * and deleteByName bind one reusable prepared statement per call and run it through execute. Both
 * write paths wrap the work in a transaction. getAllDocuments and findByName share query, which
 * maps each cursor row onto a new DocumentEntity. The interface's default methods land on these
 * same calls.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import models.DocumentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaDaoImpl implements MediaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DocumentEntity> __insertionAdapterOfDocumentEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  public MediaDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentEntity = new EntityInsertionAdapter<DocumentEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw; nullif turns a uid of 0 into NULL, so an
        // entity not yet stored does not insert 0 as its uid.
        return "INSERT OR ABORT INTO `MediaModelDB` (`uid`,`media_name`,`media_path`,`media_mime_type`,`Media_type`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentEntity value) {
        // Indices are 1-based and follow the column list in the query above.
        stmt.bindLong(1, value.getUid());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getPath());
        bindString(stmt, 4, value.getExtension());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getTime());
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike the interface's query, the name is the last parameter here, which is why update
        // binds it at index 5.
        return "UPDATE MediaModelDB SET media_path = ?, media_mime_type = ?, Media_type = ?, timeStamp = ? WHERE media_name = ?";
      }
    };
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM MediaModelDB WHERE media_name = ?";
      }
    };
  }

  @Override
  public void insertDocument(final DocumentEntity document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentEntity.insert(document);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful was reached; an exception from the insert skips
      // it, so the transaction rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final String name, final String path, final String extension, final int type, final long time) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is handed back in execute's finally block, so it is reused across
    // calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    bindString(_stmt, 1, path);
    bindString(_stmt, 2, extension);
    _stmt.bindLong(3, type);
    _stmt.bindLong(4, time);
    bindString(_stmt, 5, name);
    execute(__preparedStmtOfUpdate, _stmt);
  }

  @Override
  public void deleteByName(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
    bindString(_stmt, 1, name);
    execute(__preparedStmtOfDeleteByName, _stmt);
  }

  @Override
  public List<DocumentEntity> getAllDocuments() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM MediaModelDB", 0));
  }

  @Override
  public DocumentEntity findByName(final String name) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM MediaModelDB WHERE media_name = ? LIMIT 1", 1);
    // A null name binds NULL, and "media_name = NULL" matches no row in SQL, so the result is
    // null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final List<DocumentEntity> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  private void execute(SharedSQLiteStatement statement, SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the write throws, so the statement is free
      // for the next call.
      statement.release(_stmt);
    }
  }

  private List<DocumentEntity> query(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop; a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "media_name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "media_path");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Media_type");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<DocumentEntity> _result = new ArrayList<DocumentEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentEntity _item = new DocumentEntity();
        // The text columns keep NULL as null through isNull; the numeric columns are read as
        // primitives without that check.
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setPath(_cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath));
        _item.setExtension(_cursor.isNull(_cursorIndexOfExtension) ? null : _cursor.getString(_cursorIndexOfExtension));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even on failure: the cursor is closed and the query object goes back to Room's pool
      // for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The statement's bindString does not take null, so null values are bound as SQL NULL instead.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * No type converters are needed, because every column maps to a string or a primitive.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
