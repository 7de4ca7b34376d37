/*
 * Builds Room's SQLite layer for three tables, Session, Dose and Product, at schema version 3.
 * createOpenHelper hands over a RoomOpenHelper delegate that creates, drops and checks the tables
 * and records an identity hash in room_master_table. Room compares that hash on open to catch
 * schema changes made without a version bump. The three DAO getters each build their DAO once per
 * database using double-checked locking, and clearAllTables empties all three tables in one
 * transaction.
 */
package com.evritra.dgscale.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked read in productDao and its siblings only ever sees a fully built
  // DAO.
  private volatile ProductDao _productDao;

  private volatile SessionDao _sessionDao;

  private volatile DoseDao _doseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version. The two strings at the end of this call are the identity hashes
    // Room checks against the stored one, so a schema change needs both updated along with a
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Booleans are stored as INTEGER NOT NULL and dates as TEXT. Each column here must match
        // its entry in validateMigration, including calculatedDoseWeightt, which differs from
        // Product's calculatedDoseWeight.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdDate` TEXT, `name` TEXT, `machineType` TEXT, `productName` TEXT, `batchNumber` TEXT, `drenchPerLitre` TEXT, `isFixedDose` INTEGER NOT NULL, `fixedDoseAmount` REAL NOT NULL, `calculatedDoseAmount` REAL NOT NULL, `calculatedDoseWeightt` REAL NOT NULL, `lastDoseTime` TEXT, `unitType` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL)");
        // sessionId has no foreign key, so removing a Session leaves its doses in place until
        // DoseDao.deleteAllDoseBySessionId is called.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Dose` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `tagNumber` TEXT, `weight` REAL NOT NULL, `dose` REAL NOT NULL, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Product` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createdDate` TEXT, `name` TEXT, `machineType` TEXT, `batchNumber` TEXT, `drenchPerLitre` TEXT, `isFixedDose` INTEGER NOT NULL, `fixedDoseAmount` REAL NOT NULL, `calculatedDoseAmount` REAL NOT NULL, `calculatedDoseWeight` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 with INSERT OR REPLACE keeps exactly one hash row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ca35892ac19a4d6e69bd60ce10be5fa8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here; createAllTables overwrites its row when the
        // tables are rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        _db.execSQL("DROP TABLE IF EXISTS `Dose`");
        _db.execSQL("DROP TABLE IF EXISTS `Product`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the database builder, hence the
        // check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up on it, and user
        // callbacks run last so they see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations. For each table it builds the expected TableInfo, reads the actual
      // one with TableInfo.read, and throws IllegalStateException listing both when they differ,
      // so a bad migration stops the open. Column arguments are name, type, NOT NULL, and primary
      // key position, which is 1 for id and 0 for every other column.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(14);
        _columnsSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSession.put("createdDate", new TableInfo.Column("createdDate", "TEXT", false, 0));
        _columnsSession.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSession.put("machineType", new TableInfo.Column("machineType", "TEXT", false, 0));
        _columnsSession.put("productName", new TableInfo.Column("productName", "TEXT", false, 0));
        _columnsSession.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0));
        _columnsSession.put("drenchPerLitre", new TableInfo.Column("drenchPerLitre", "TEXT", false, 0));
        _columnsSession.put("isFixedDose", new TableInfo.Column("isFixedDose", "INTEGER", true, 0));
        _columnsSession.put("fixedDoseAmount", new TableInfo.Column("fixedDoseAmount", "REAL", true, 0));
        _columnsSession.put("calculatedDoseAmount", new TableInfo.Column("calculatedDoseAmount", "REAL", true, 0));
        _columnsSession.put("calculatedDoseWeightt", new TableInfo.Column("calculatedDoseWeightt", "REAL", true, 0));
        _columnsSession.put("lastDoseTime", new TableInfo.Column("lastDoseTime", "TEXT", false, 0));
        _columnsSession.put("unitType", new TableInfo.Column("unitType", "INTEGER", true, 0));
        _columnsSession.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        if (! _infoSession.equals(_existingSession)) {
          throw new IllegalStateException("Migration didn't properly handle Session(com.evritra.dgscale.Model.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        // Dose is checked the same way; no foreign keys or indices are expected.
        final HashMap<String, TableInfo.Column> _columnsDose = new HashMap<String, TableInfo.Column>(6);
        _columnsDose.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDose.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsDose.put("tagNumber", new TableInfo.Column("tagNumber", "TEXT", false, 0));
        _columnsDose.put("weight", new TableInfo.Column("weight", "REAL", true, 0));
        _columnsDose.put("dose", new TableInfo.Column("dose", "REAL", true, 0));
        _columnsDose.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDose = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDose = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDose = new TableInfo("Dose", _columnsDose, _foreignKeysDose, _indicesDose);
        final TableInfo _existingDose = TableInfo.read(_db, "Dose");
        if (! _infoDose.equals(_existingDose)) {
          throw new IllegalStateException("Migration didn't properly handle Dose(com.evritra.dgscale.Model.Dose).\n"
                  + " Expected:\n" + _infoDose + "\n"
                  + " Found:\n" + _existingDose);
        }
        // Product has ten columns and, unlike Session, no lastDoseTime, unitType or isFinish.
        final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(10);
        _columnsProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProduct.put("createdDate", new TableInfo.Column("createdDate", "TEXT", false, 0));
        _columnsProduct.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsProduct.put("machineType", new TableInfo.Column("machineType", "TEXT", false, 0));
        _columnsProduct.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0));
        _columnsProduct.put("drenchPerLitre", new TableInfo.Column("drenchPerLitre", "TEXT", false, 0));
        _columnsProduct.put("isFixedDose", new TableInfo.Column("isFixedDose", "INTEGER", true, 0));
        _columnsProduct.put("fixedDoseAmount", new TableInfo.Column("fixedDoseAmount", "REAL", true, 0));
        _columnsProduct.put("calculatedDoseAmount", new TableInfo.Column("calculatedDoseAmount", "REAL", true, 0));
        _columnsProduct.put("calculatedDoseWeight", new TableInfo.Column("calculatedDoseWeight", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProduct = new TableInfo("Product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final TableInfo _existingProduct = TableInfo.read(_db, "Product");
        if (! _infoProduct.equals(_existingProduct)) {
          throw new IllegalStateException("Migration didn't properly handle Product(com.evritra.dgscale.Model.Product).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
      }
    }, "ca35892ac19a4d6e69bd60ce10be5fa8", "453b1d23a98535bb1ecd55c0f74221b5");
    // Names the database file from the builder configuration and attaches the callback above; the
    // factory from the configuration picks the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of these table names are told when writes touch them, so the names must match the
    // SQL table names.
    return new InvalidationTracker(this, "Session","Dose","Product");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All three deletes commit or roll back together.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Session`");
      _db.execSQL("DELETE FROM `Dose`");
      _db.execSQL("DELETE FROM `Product`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main
      // database file. VACUUM then runs only when no outer transaction is open, since SQLite
      // forbids VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ProductDao productDao() {
    // This is the fast path without locking; the second null check under the lock stops two
    // threads from each building a DAO.
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  @Override
  public SessionDao sessionDao() {
    // Same one-time creation as productDao.
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      synchronized(this) {
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        return _sessionDao;
      }
    }
  }

  @Override
  public DoseDao doseDao() {
    // Same pattern again, for DoseDao_Impl.
    if (_doseDao != null) {
      return _doseDao;
    } else {
      synchronized(this) {
        if(_doseDao == null) {
          _doseDao = new DoseDao_Impl(this);
        }
        return _doseDao;
      }
    }
  }
}
