/*
 * Maps Product objects to and from rows of the Product table through a RoomDatabase. The
 * constructor builds three statement adapters: one for insert-or-replace, one for delete by id and
 * one for update by id. Each adapter pairs an SQL string with a bind method that fills its
 * placeholders from a Product, and the insert, delete and update methods each run one adapter
 * inside its own transaction. getAll reads every row through a cursor and rebuilds one Product per
 * row with setters. Dates pass through RoomConverters as JSON strings in both directions, and the
 * fixed-dose flag is stored as 1 or 0.
 */
package com.evritra.dgscale.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evritra.dgscale.Model.Product;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductDao_Impl implements ProductDao {
  // Database shared by all three adapters and the query; every write goes through its transaction
  // calls and every read through its query method.
  private final RoomDatabase __db;

  // Insert-or-replace statement used by insert; its bind fills ten placeholders in the column
  // order of its SQL.
  private final EntityInsertionAdapter __insertionAdapterOfProduct;

  // Delete statement that binds only the id, so the other fields of the Product passed in do not
  // affect which row is removed.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfProduct;

  // Update statement that binds eleven values, the last being the id again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfProduct;

  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a Product whose id is still 0 is inserted without
        // an explicit key, while a nonzero id matching an existing row makes OR REPLACE overwrite
        // that row.
        return "INSERT OR REPLACE INTO `Product`(`id`,`createdDate`,`name`,`machineType`,`batchNumber`,`drenchPerLitre`,`isFixedDose`,`fixedDoseAmount`,`calculatedDoseAmount`,`calculatedDoseWeight`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // Placeholder numbers must follow the column list of createQuery: 1 is id, 2 createdDate,
        // and so on up to 10 for calculatedDoseWeight. Reordering either side stores values in the
        // wrong columns without any error.
        stmt.bindLong(1, value.id);
        final String _tmp;
        // The date is stored as the JSON text produced by RoomConverters, and getAll reverses it
        // with the matching converter, so both directions must agree on the format.
        _tmp = RoomConverters.dateToString(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Each string field binds SQL NULL when its getter returns null, instead of calling
        // bindString.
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
        if (value.getBatchNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBatchNumber());
        }
        if (value.getDrenchPerLitre() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDrenchPerLitre());
        }
        final int _tmp_1;
        // The boolean is stored as 1 or 0, and getAll treats any nonzero value as true.
        _tmp_1 = value.isFixedDose() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // The three amounts are primitive doubles, so they are bound directly with no null branch.
        stmt.bindDouble(8, value.getFixedDoseAmount());
        stmt.bindDouble(9, value.getCalculatedDoseAmount());
        stmt.bindDouble(10, value.getCalculatedDoseWeight());
      }
    };
    this.__deletionAdapterOfProduct = new EntityDeletionOrUpdateAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides the row; if no row has that id, the statement affects nothing and
        // raises no error.
        return "DELETE FROM `Product` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfProduct = new EntityDeletionOrUpdateAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an exception, and the
        // surrounding transaction then rolls back.
        return "UPDATE OR ABORT `Product` SET `id` = ?,`createdDate` = ?,`name` = ?,`machineType` = ?,`batchNumber` = ?,`drenchPerLitre` = ?,`isFixedDose` = ?,`fixedDoseAmount` = ?,`calculatedDoseAmount` = ?,`calculatedDoseWeight` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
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
        if (value.getBatchNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBatchNumber());
        }
        if (value.getDrenchPerLitre() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDrenchPerLitre());
        }
        final int _tmp_1;
        _tmp_1 = value.isFixedDose() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindDouble(8, value.getFixedDoseAmount());
        stmt.bindDouble(9, value.getCalculatedDoseAmount());
        stmt.bindDouble(10, value.getCalculatedDoseWeight());
        // Placeholder 11 fills the WHERE clause with the same id as placeholder 1, so the row is
        // rewritten in place and keeps its key.
        stmt.bindLong(11, value.id);
      }
    };
  }

  @Override
  public long insert(final Product vehicle) {
    // setTransactionSuccessful is reached only when the adapter call returns, so an exception
    // leaves the transaction unmarked and endTransaction rolls it back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row.
      long _result = __insertionAdapterOfProduct.insertAndReturnId(vehicle);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Placed in finally so the transaction is closed on every path, committing only if it was
      // marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Product vehicle) {
    __db.beginTransaction();
    try {
      // handle binds the Product and executes once; the count of deleted rows it yields is
      // discarded, so a missing id goes unnoticed by the caller.
      __deletionAdapterOfProduct.handle(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Product vehicle) {
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped, so updating a Product whose id is not
      // in the table does nothing and reports nothing.
      __updateAdapterOfProduct.handle(vehicle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Product> getAll() {
    final String _sql = "SELECT * FROM Product";
    // The query takes no arguments, hence the count of 0; the pooled statement is released once
    // the cursor is finished with.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop, so a missing column makes
      // getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfMachineType = _cursor.getColumnIndexOrThrow("machineType");
      final int _cursorIndexOfBatchNumber = _cursor.getColumnIndexOrThrow("batchNumber");
      final int _cursorIndexOfDrenchPerLitre = _cursor.getColumnIndexOrThrow("drenchPerLitre");
      final int _cursorIndexOfIsFixedDose = _cursor.getColumnIndexOrThrow("isFixedDose");
      final int _cursorIndexOfFixedDoseAmount = _cursor.getColumnIndexOrThrow("fixedDoseAmount");
      final int _cursorIndexOfCalculatedDoseAmount = _cursor.getColumnIndexOrThrow("calculatedDoseAmount");
      final int _cursorIndexOfCalculatedDoseWeight = _cursor.getColumnIndexOrThrow("calculatedDoseWeight");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Product _item;
        _item = new Product();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final Date _tmpCreatedDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCreatedDate);
        // A NULL createdDate column comes back as null text and converts to a null Date.
        _tmpCreatedDate = RoomConverters.stringToDate(_tmp);
        _item.setCreatedDate(_tmpCreatedDate);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpMachineType;
        _tmpMachineType = _cursor.getString(_cursorIndexOfMachineType);
        _item.setMachineType(_tmpMachineType);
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
        final double _tmpCalculatedDoseWeight;
        _tmpCalculatedDoseWeight = _cursor.getDouble(_cursorIndexOfCalculatedDoseWeight);
        _item.setCalculatedDoseWeight(_tmpCalculatedDoseWeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every exit, including when a column lookup or conversion throws: the cursor is
      // closed first, then the statement is released.
      _cursor.close();
      _statement.release();
    }
  }
}
