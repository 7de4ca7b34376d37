/*
 * Implements DoseDao on a RoomDatabase. The insert, update and delete adapters and a shared
 * delete-by-session statement are built once in the constructor. Each write runs in its own
 * transaction, so a thrown exception skips setTransactionSuccessful and endTransaction rolls the
 * write back. Reads take a pooled RoomSQLiteQuery, turn each cursor row into a new Dose, and
 * release the cursor and query in finally, with dates passing through RoomConverters in both
 * directions.
 */
package com.evritra.dgscale.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evritra.dgscale.Model.Dose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DoseDao_Impl implements DoseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDose;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDose;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDose;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDoseBySessionId;

  public DoseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDose = new EntityInsertionAdapter<Dose>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next id, while a Dose with
        // id 7 instead replaces row 7.
        return "INSERT OR REPLACE INTO `Dose`(`id`,`sessionId`,`tagNumber`,`weight`,`dose`,`date`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dose value) {
        // Bind positions follow the column order in the INSERT above.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sessionId);
        if (value.tagNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tagNumber);
        }
        stmt.bindDouble(4, value.weight);
        stmt.bindDouble(5, value.dose);
        final String _tmp;
        // A date that the converter turns into null is stored as NULL.
        _tmp = RoomConverters.dateToString(value.date);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }
    };
    this.__deletionAdapterOfDose = new EntityDeletionOrUpdateAdapter<Dose>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key matters: other Dose fields are ignored, and an id with no row
        // deletes nothing.
        return "DELETE FROM `Dose` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dose value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDose = new EntityDeletionOrUpdateAdapter<Dose>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint error. The id is bound at positions 1 and
        // 7, so the row keeps its id and only the other columns change.
        return "UPDATE OR ABORT `Dose` SET `id` = ?,`sessionId` = ?,`tagNumber` = ?,`weight` = ?,`dose` = ?,`date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dose value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sessionId);
        if (value.tagNumber == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.tagNumber);
        }
        stmt.bindDouble(4, value.weight);
        stmt.bindDouble(5, value.dose);
        final String _tmp;
        _tmp = RoomConverters.dateToString(value.date);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, value.id);
      }
    };
    // One compiled statement is reused across calls, so every acquire must be paired with a
    // release.
    this.__preparedStmtOfDeleteAllDoseBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Dose WHERE sessionId=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Dose users) {
    // All three writes share this pattern: a transaction wraps the adapter call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDose.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Dose users) {
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE for that one entity.
      __deletionAdapterOfDose.handle(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Dose users) {
    __db.beginTransaction();
    try {
      // An update whose id matches no row changes nothing.
      __updateAdapterOfDose.handle(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDoseBySessionId(long sessionId) {
    // The statement is acquired outside the transaction and released in finally after the
    // transaction ends, so it goes back to the shared slot even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDoseBySessionId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sessionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDoseBySessionId.release(_stmt);
    }
  }

  @Override
  public List<Dose> getAll() {
    final String _sql = "SELECT * FROM Dose";
    // 0 is the number of bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfTagNumber = _cursor.getColumnIndexOrThrow("tagNumber");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfDose = _cursor.getColumnIndexOrThrow("dose");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The list is sized from the row count, and an empty table yields an empty list, never null.
      final List<Dose> _result = new ArrayList<Dose>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Dose _item;
        _item = new Dose();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.tagNumber = _cursor.getString(_cursorIndexOfTagNumber);
        _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
        _item.dose = _cursor.getDouble(_cursorIndexOfDose);
        // The stored TEXT date is parsed back with RoomConverters.stringToDate.
        _item.date = RoomConverters.stringToDate(_cursor.getString(_cursorIndexOfDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // release returns the query object to Room's pool for reuse.
      _statement.release();
    }
  }

  @Override
  public List<Dose> findAllDoseBySessionId(long sessionId) {
    final String _sql = "SELECT * FROM Dose WHERE sessionId=?";
    // One bind argument for sessionId; a session with no doses gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfTagNumber = _cursor.getColumnIndexOrThrow("tagNumber");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfDose = _cursor.getColumnIndexOrThrow("dose");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<Dose> _result = new ArrayList<Dose>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Dose _item;
        _item = new Dose();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.tagNumber = _cursor.getString(_cursorIndexOfTagNumber);
        _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
        _item.dose = _cursor.getDouble(_cursorIndexOfDose);
        _item.date = RoomConverters.stringToDate(_cursor.getString(_cursorIndexOfDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
