/*
 * Maps Session objects to and from rows of the Session table through a RoomDatabase. The
 * constructor builds three statement adapters: one for insert-or-replace, one for delete by id and
 * one for update by id. The insert, delete and update methods each run one adapter inside its own
 * transaction. The three read methods share the same cursor-to-Session mapping and differ only in
 * their WHERE clause: getAll returns every row, while findPendingSessions and findFinishedSessions
 * keep only rows whose isFinish is exactly 0 or exactly 1. createdDate and lastDoseTime pass
 * through RoomConverters as JSON strings, and the fixed-dose flag is stored as 1 or 0.
 */
package com.evritra.dgscale.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evritra.dgscale.Model.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SessionDao_Impl implements SessionDao {
  // Database used by every adapter and query; writes go through its transaction calls and reads
  // through query.
  private final RoomDatabase __db;

  // Insert-or-replace statement with fourteen placeholders, used only by insert.
  private final EntityInsertionAdapter __insertionAdapterOfSession;

  // Delete statement keyed on the id alone.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSession;

  // Update statement with fifteen placeholders: fourteen column values followed by the id for the
  // WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSession;

  // Binds all three adapters to the database passed in; the fields are final, so this pairing
  // never changes for the life of the object.
  public SessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so a new Session with id 0 is inserted without an
        // explicit key, while a nonzero id matching an existing row is overwritten by OR REPLACE.
        return "INSERT OR REPLACE INTO `Session`(`id`,`createdDate`,`name`,`machineType`,`productName`,`batchNumber`,`drenchPerLitre`,`isFixedDose`,`fixedDoseAmount`,`calculatedDoseAmount`,`calculatedDoseWeightt`,`lastDoseTime`,`unitType`,`isFinish`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // Binding indexes follow the column list above one for one, from id at 1 through isFinish
        // at 14. Adding a column means renumbering every later index here and in the update
        // adapter.
        stmt.bindLong(1, value.id);
        final String _tmp;
        // createdDate is written as the JSON text from RoomConverters and read back with its
        // inverse.
        _tmp = RoomConverters.dateToString(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMachineType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMachineType());
        }
        // productName, like the other string fields, binds SQL NULL when its getter returns null.
        if (value.getProductName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductName());
        }
        if (value.getBatchNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBatchNumber());
        }
        if (value.getDrenchPerLitre() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDrenchPerLitre());
        }
        final int _tmp_1;
        // Stored as 1 or 0; the readers map any nonzero value back to true.
        _tmp_1 = value.isFixedDose() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindDouble(9, value.getFixedDoseAmount());
        stmt.bindDouble(10, value.getCalculatedDoseAmount());
        // The column calculatedDoseWeightt and its accessors keep the doubled t, and the SQL,
        // these binds and the cursor lookups must all use that same spelling.
        stmt.bindDouble(11, value.getCalculatedDoseWeightt());
        final String _tmp_2;
        // lastDoseTime goes through the same converter as createdDate, so both date columns share
        // one text format.
        _tmp_2 = RoomConverters.dateToString(value.getLastDoseTime());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        // unitType is an int widened to long for binding and read back with getInt.
        stmt.bindLong(13, value.getUnitType());
        // isFinish is bound from the field as a whole number. The two find queries match it only
        // at exactly 0 or 1, so any other value is seen only by getAll.
        stmt.bindLong(14, value.isFinish);
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // Removes the row with the Session's id; other fields are ignored, and a missing id
        // deletes nothing without error.
        return "DELETE FROM `Session` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw instead of resolving it, and the enclosing
        // transaction then rolls back.
        return "UPDATE OR ABORT `Session` SET `id` = ?,`createdDate` = ?,`name` = ?,`machineType` = ?,`productName` = ?,`batchNumber` = ?,`drenchPerLitre` = ?,`isFixedDose` = ?,`fixedDoseAmount` = ?,`calculatedDoseAmount` = ?,`calculatedDoseWeightt` = ?,`lastDoseTime` = ?,`unitType` = ?,`isFinish` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // Indexes 1 to 14 follow the same binding sequence as the insert adapter, because SET
        // lists the columns in the same order.
        stmt.bindLong(1, value.id);
        final String _tmp;
        _tmp = RoomConverters.dateToString(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMachineType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMachineType());
        }
        if (value.getProductName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductName());
        }
        if (value.getBatchNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBatchNumber());
        }
        if (value.getDrenchPerLitre() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDrenchPerLitre());
        }
        final int _tmp_1;
        _tmp_1 = value.isFixedDose() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        stmt.bindDouble(9, value.getFixedDoseAmount());
        stmt.bindDouble(10, value.getCalculatedDoseAmount());
        stmt.bindDouble(11, value.getCalculatedDoseWeightt());
        final String _tmp_2;
        _tmp_2 = RoomConverters.dateToString(value.getLastDoseTime());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        stmt.bindLong(13, value.getUnitType());
        stmt.bindLong(14, value.isFinish);
        // Index 15 fills the WHERE clause with the same id as index 1, so the row keeps its key
        // and only the row with that id changes.
        stmt.bindLong(15, value.id);
      }
    };
  }

  @Override
  public long insert(final Session session) {
    // setTransactionSuccessful runs only after the insert returns, so any exception leaves the
    // transaction unmarked and endTransaction rolls it back.
    __db.beginTransaction();
    try {
      // Yields the SQLite row id of the written row.
      long _result = __insertionAdapterOfSession.insertAndReturnId(session);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Placed in finally so the transaction closes on every path, committing only if it was
      // marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Session session) {
    __db.beginTransaction();
    try {
      // The count of deleted rows from handle is not returned, so callers cannot tell whether the
      // id existed.
      __deletionAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Session session) {
    __db.beginTransaction();
    try {
      // The affected-row count is discarded here too; updating a Session whose id is not stored
      // changes nothing and reports nothing.
      __updateAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Session> getAll() {
    final String _sql = "SELECT * FROM Session";
    // No arguments are bound, hence the 0; the pooled statement is released in finally after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved by name once, before the loop; if the table lacks any of these
      // fourteen columns, getColumnIndexOrThrow throws before a row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMachineType = _cursor.getColumnIndexOrThrow("machineType");
      final int _cursorIndexOfProductName = _cursor.getColumnIndexOrThrow("productName");
      final int _cursorIndexOfBatchNumber = _cursor.getColumnIndexOrThrow("batchNumber");
      final int _cursorIndexOfDrenchPerLitre = _cursor.getColumnIndexOrThrow("drenchPerLitre");
      final int _cursorIndexOfIsFixedDose = _cursor.getColumnIndexOrThrow("isFixedDose");
      final int _cursorIndexOfFixedDoseAmount = _cursor.getColumnIndexOrThrow("fixedDoseAmount");
      final int _cursorIndexOfCalculatedDoseAmount = _cursor.getColumnIndexOrThrow("calculatedDoseAmount");
      final int _cursorIndexOfCalculatedDoseWeightt = _cursor.getColumnIndexOrThrow("calculatedDoseWeightt");
      final int _cursorIndexOfLastDoseTime = _cursor.getColumnIndexOrThrow("lastDoseTime");
      final int _cursorIndexOfUnitType = _cursor.getColumnIndexOrThrow("unitType");
      final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("isFinish");
      // Presized from the row count; an empty table gives an empty list, not null.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Session _item;
        // Each row builds a fresh Session and fills it field by field: id and isFinish directly,
        // the rest through setters.
        _item = new Session();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final Date _tmpCreatedDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDate);
        // A NULL createdDate reads as null text, which the converter turns into a null Date.
        _tmpCreatedDate = RoomConverters.stringToDate(_tmp);
        _item.setCreatedDate(_tmpCreatedDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpMachineType;
        _tmpMachineType = _cursor.getString(_cursorIndexOfMachineType);
        _item.setMachineType(_tmpMachineType);
        final String _tmpProductName;
        _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        _item.setProductName(_tmpProductName);
        final String _tmpBatchNumber;
        _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
        _item.setBatchNumber(_tmpBatchNumber);
        final String _tmpDrenchPerLitre;
        _tmpDrenchPerLitre = _cursor.getString(_cursorIndexOfDrenchPerLitre);
        _item.setDrenchPerLitre(_tmpDrenchPerLitre);
        final boolean _tmpIsFixedDose;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFixedDose);
        // Any nonzero stored value reads as true, so only 0 means not fixed.
        _tmpIsFixedDose = _tmp_1 != 0;
        _item.setFixedDose(_tmpIsFixedDose);
        final double _tmpFixedDoseAmount;
        _tmpFixedDoseAmount = _cursor.getDouble(_cursorIndexOfFixedDoseAmount);
        _item.setFixedDoseAmount(_tmpFixedDoseAmount);
        final double _tmpCalculatedDoseAmount;
        _tmpCalculatedDoseAmount = _cursor.getDouble(_cursorIndexOfCalculatedDoseAmount);
        _item.setCalculatedDoseAmount(_tmpCalculatedDoseAmount);
        final double _tmpCalculatedDoseWeightt;
        _tmpCalculatedDoseWeightt = _cursor.getDouble(_cursorIndexOfCalculatedDoseWeightt);
        _item.setCalculatedDoseWeightt(_tmpCalculatedDoseWeightt);
        final Date _tmpLastDoseTime;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLastDoseTime);
        // lastDoseTime is rebuilt the same way, and a NULL column gives a null Date.
        _tmpLastDoseTime = RoomConverters.stringToDate(_tmp_2);
        _item.setLastDoseTime(_tmpLastDoseTime);
        final int _tmpUnitType;
        _tmpUnitType = _cursor.getInt(_cursorIndexOfUnitType);
        _item.setUnitType(_tmpUnitType);
        final int _tmpIsFinish;
        _tmpIsFinish = _cursor.getInt(_cursorIndexOfIsFinish);
        // Assigned straight from the column as an int, so a value other than 0 or 1 is kept as it
        // is.
        _item.isFinish = _tmpIsFinish;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every exit, including exceptions from a column lookup or date conversion, so the
      // cursor is always closed and the statement returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Session> findPendingSessions() {
    // Only rows with isFinish exactly 0 match; rows with any other value, including 1, are left
    // out.
    final String _sql = "SELECT * FROM Session WHERE isFinish=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read completes on the calling thread, and the method returns only after every matching
    // row is copied into the list.
    final Cursor _cursor = __db.query(_statement);
    try {
      // These lookups and the per-row mapping below repeat getAll, so a schema change has to be
      // mirrored in all three read methods.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMachineType = _cursor.getColumnIndexOrThrow("machineType");
      final int _cursorIndexOfProductName = _cursor.getColumnIndexOrThrow("productName");
      final int _cursorIndexOfBatchNumber = _cursor.getColumnIndexOrThrow("batchNumber");
      final int _cursorIndexOfDrenchPerLitre = _cursor.getColumnIndexOrThrow("drenchPerLitre");
      final int _cursorIndexOfIsFixedDose = _cursor.getColumnIndexOrThrow("isFixedDose");
      final int _cursorIndexOfFixedDoseAmount = _cursor.getColumnIndexOrThrow("fixedDoseAmount");
      final int _cursorIndexOfCalculatedDoseAmount = _cursor.getColumnIndexOrThrow("calculatedDoseAmount");
      final int _cursorIndexOfCalculatedDoseWeightt = _cursor.getColumnIndexOrThrow("calculatedDoseWeightt");
      final int _cursorIndexOfLastDoseTime = _cursor.getColumnIndexOrThrow("lastDoseTime");
      final int _cursorIndexOfUnitType = _cursor.getColumnIndexOrThrow("unitType");
      final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("isFinish");
      // When no session is pending, the result is an empty list.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Session _item;
        _item = new Session();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final Date _tmpCreatedDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDate);
        _tmpCreatedDate = RoomConverters.stringToDate(_tmp);
        _item.setCreatedDate(_tmpCreatedDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpMachineType;
        _tmpMachineType = _cursor.getString(_cursorIndexOfMachineType);
        _item.setMachineType(_tmpMachineType);
        final String _tmpProductName;
        _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        _item.setProductName(_tmpProductName);
        final String _tmpBatchNumber;
        _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
        _item.setBatchNumber(_tmpBatchNumber);
        final String _tmpDrenchPerLitre;
        _tmpDrenchPerLitre = _cursor.getString(_cursorIndexOfDrenchPerLitre);
        _item.setDrenchPerLitre(_tmpDrenchPerLitre);
        final boolean _tmpIsFixedDose;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFixedDose);
        // As in getAll, any nonzero flag reads as true.
        _tmpIsFixedDose = _tmp_1 != 0;
        _item.setFixedDose(_tmpIsFixedDose);
        final double _tmpFixedDoseAmount;
        _tmpFixedDoseAmount = _cursor.getDouble(_cursorIndexOfFixedDoseAmount);
        _item.setFixedDoseAmount(_tmpFixedDoseAmount);
        final double _tmpCalculatedDoseAmount;
        _tmpCalculatedDoseAmount = _cursor.getDouble(_cursorIndexOfCalculatedDoseAmount);
        _item.setCalculatedDoseAmount(_tmpCalculatedDoseAmount);
        final double _tmpCalculatedDoseWeightt;
        _tmpCalculatedDoseWeightt = _cursor.getDouble(_cursorIndexOfCalculatedDoseWeightt);
        _item.setCalculatedDoseWeightt(_tmpCalculatedDoseWeightt);
        final Date _tmpLastDoseTime;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLastDoseTime);
        _tmpLastDoseTime = RoomConverters.stringToDate(_tmp_2);
        _item.setLastDoseTime(_tmpLastDoseTime);
        final int _tmpUnitType;
        _tmpUnitType = _cursor.getInt(_cursorIndexOfUnitType);
        _item.setUnitType(_tmpUnitType);
        final int _tmpIsFinish;
        _tmpIsFinish = _cursor.getInt(_cursorIndexOfIsFinish);
        _item.isFinish = _tmpIsFinish;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed and released on every exit, as in getAll.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Session> findFinishedSessions() {
    // Only rows with isFinish exactly 1 match. Together with findPendingSessions this covers the
    // values 0 and 1, and rows holding anything else appear only in getAll.
    final String _sql = "SELECT * FROM Session WHERE isFinish=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same synchronous read as the other two queries; only the SQL differs.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMachineType = _cursor.getColumnIndexOrThrow("machineType");
      final int _cursorIndexOfProductName = _cursor.getColumnIndexOrThrow("productName");
      final int _cursorIndexOfBatchNumber = _cursor.getColumnIndexOrThrow("batchNumber");
      final int _cursorIndexOfDrenchPerLitre = _cursor.getColumnIndexOrThrow("drenchPerLitre");
      final int _cursorIndexOfIsFixedDose = _cursor.getColumnIndexOrThrow("isFixedDose");
      final int _cursorIndexOfFixedDoseAmount = _cursor.getColumnIndexOrThrow("fixedDoseAmount");
      final int _cursorIndexOfCalculatedDoseAmount = _cursor.getColumnIndexOrThrow("calculatedDoseAmount");
      final int _cursorIndexOfCalculatedDoseWeightt = _cursor.getColumnIndexOrThrow("calculatedDoseWeightt");
      final int _cursorIndexOfLastDoseTime = _cursor.getColumnIndexOrThrow("lastDoseTime");
      final int _cursorIndexOfUnitType = _cursor.getColumnIndexOrThrow("unitType");
      // Resolved once per call, so a missing column throws before any row is built.
      final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("isFinish");
      // When no session is finished, the result is an empty list.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Session _item;
        _item = new Session();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final Date _tmpCreatedDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDate);
        _tmpCreatedDate = RoomConverters.stringToDate(_tmp);
        _item.setCreatedDate(_tmpCreatedDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpMachineType;
        _tmpMachineType = _cursor.getString(_cursorIndexOfMachineType);
        _item.setMachineType(_tmpMachineType);
        final String _tmpProductName;
        _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        _item.setProductName(_tmpProductName);
        final String _tmpBatchNumber;
        _tmpBatchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
        _item.setBatchNumber(_tmpBatchNumber);
        final String _tmpDrenchPerLitre;
        _tmpDrenchPerLitre = _cursor.getString(_cursorIndexOfDrenchPerLitre);
        _item.setDrenchPerLitre(_tmpDrenchPerLitre);
        final boolean _tmpIsFixedDose;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFixedDose);
        // Any nonzero stored value reads as true.
        _tmpIsFixedDose = _tmp_1 != 0;
        _item.setFixedDose(_tmpIsFixedDose);
        final double _tmpFixedDoseAmount;
        _tmpFixedDoseAmount = _cursor.getDouble(_cursorIndexOfFixedDoseAmount);
        _item.setFixedDoseAmount(_tmpFixedDoseAmount);
        final double _tmpCalculatedDoseAmount;
        _tmpCalculatedDoseAmount = _cursor.getDouble(_cursorIndexOfCalculatedDoseAmount);
        _item.setCalculatedDoseAmount(_tmpCalculatedDoseAmount);
        final double _tmpCalculatedDoseWeightt;
        _tmpCalculatedDoseWeightt = _cursor.getDouble(_cursorIndexOfCalculatedDoseWeightt);
        _item.setCalculatedDoseWeightt(_tmpCalculatedDoseWeightt);
        final Date _tmpLastDoseTime;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLastDoseTime);
        _tmpLastDoseTime = RoomConverters.stringToDate(_tmp_2);
        _item.setLastDoseTime(_tmpLastDoseTime);
        final int _tmpUnitType;
        _tmpUnitType = _cursor.getInt(_cursorIndexOfUnitType);
        _item.setUnitType(_tmpUnitType);
        final int _tmpIsFinish;
        _tmpIsFinish = _cursor.getInt(_cursorIndexOfIsFinish);
        _item.isFinish = _tmpIsFinish;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on every exit, even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
