/*
 * Implements LinkerDatabase on Room's runtime. It builds the open helper that creates and
 * validates the version 28 schema of CONNECTION_BEAN and VD_INFO, sets up invalidation tracking
 * for those two tables, and hands out one lazily created DAO of each kind. On open, RoomOpenHelper
 * checks the stored identity hash and runs onValidateSchema, which compares each table as read
 * from SQLite with the expected columns. clearAllTables empties both tables in one transaction and
 * then compacts the file.
 */
package com.ralbenia.elcloud.data;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.connection.dao.VdInfoDao;
import app.connection.dao.ConnectionDao;
import app.connection.dao.ConnectionDaoImpl;
import app.connection.dao.VdInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LinkerDatabase_Impl extends LinkerDatabase {
    /**
     * Volatile, so a DAO published by one thread is seen fully built by other threads that read it
     * without the lock in connectionBeanDao and vdInfoDao.
     */
    public volatile ConnectionDao connectionBeanDao;
    public volatile VdInfoDao vdInfoDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only the two named tables are watched; a write
        // to either one notifies the observers of queries on it.
        HashMap<String, String>  shadowTablestmp     = new HashMap<>(0);
        HashMap<String, Set<String>> viewTablestmp   = new HashMap<>(0);

        return new InvalidationTracker(this, shadowTablestmp, viewTablestmp, "CONNECTION_BEAN", "VD_INFO");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 28 matches the target version of MIGRATION_27_28. The first string passed after the
        // callback must stay identical to the identity hash inserted in createAllTables().
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(28) {
            // creates all tables
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a new database; a database upgraded from version 27 gets the same
                // tables from MIGRATION_27_28 instead.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CONNECTION_BEAN` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `SERVER_TYPE` INTEGER NOT NULL, `GROUP_NAME` TEXT, `USERID` TEXT NOT NULL, `PASSWORD` TEXT NOT NULL, `SERVER_NAME` TEXT NOT NULL, `SERVER_DESCRIPTION` TEXT, `SERVER_IP` TEXT NOT NULL, `SERVER_PORT` INTEGER NOT NULL, `USE_SSL` INTEGER, `USE_AGS` INTEGER, `SAVE_USERID` INTEGER, `AUTO_LOGIN` INTEGER, `CONTROL_TYPE` INTEGER, `RESOLUTION_TYPE` INTEGER, `INPUT_WIDTH` INTEGER, `INPUT_HEIGHT` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `VD_INFO` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `VM_ID` TEXT NOT NULL, `VM_NAME` TEXT NOT NULL, `CONTROL_TYPE` INTEGER, `RESOLUTION_TYPE` INTEGER, `INPUT_WIDTH` INTEGER, `INPUT_HEIGHT` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity under the fixed row id 42; OR REPLACE keeps a single
                // row however often this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2fbf4947d265bcbb2ed29beec007a891')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only these two tables; Room calls this when it falls back to recreating
                // the database.
                _db.execSQL("DROP TABLE IF EXISTS `CONNECTION_BEAN`");
                _db.execSQL("DROP TABLE IF EXISTS `VD_INFO`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            // LiveData queries refresh only once the tracker has the open database
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            // checks the existing tables against the expected schema
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected columns for CONNECTION_BEAN. The third argument is the NOT NULL flag
                // and the fourth is the primary key position, so _id is key position 1 with no NOT
                // NULL flag, which matches how the CREATE statements declare it.
                HashMap<String, TableInfo.Column> _columnsConnectionBean = new HashMap<>(17);
                    _columnsConnectionBean.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                    _columnsConnectionBean.put("SERVER_TYPE", new TableInfo.Column("SERVER_TYPE", "INTEGER", true, 0, null, 1));
                    _columnsConnectionBean.put("GROUP_NAME", new TableInfo.Column("GROUP_NAME", "TEXT", false, 0, null, 1));
                    _columnsConnectionBean.put("USERID", new TableInfo.Column("USERID", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("PASSWORD", new TableInfo.Column("PASSWORD", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_NAME", new TableInfo.Column("SERVER_NAME", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_DESCRIPTION", new TableInfo.Column("SERVER_DESCRIPTION", "TEXT", false, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_IP", new TableInfo.Column("SERVER_IP", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_PORT", new TableInfo.Column("SERVER_PORT", "INTEGER", true, 0, null, 1));
                    _columnsConnectionBean.put("USE_SSL", new TableInfo.Column("USE_SSL", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("USE_AGS", new TableInfo.Column("USE_AGS", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("SAVE_USERID", new TableInfo.Column("SAVE_USERID", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("AUTO_LOGIN", new TableInfo.Column("AUTO_LOGIN", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("CONTROL_TYPE", new TableInfo.Column("CONTROL_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("RESOLUTION_TYPE", new TableInfo.Column("RESOLUTION_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("INPUT_WIDTH", new TableInfo.Column("INPUT_WIDTH", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("INPUT_HEIGHT", new TableInfo.Column("INPUT_HEIGHT", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysConnectionBean = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesConnectionBean = new HashSet<>(0);
                TableInfo _infoConnectionBean = new TableInfo("CONNECTION_BEAN", _columnsConnectionBean, _foreignKeysConnectionBean, _indicesConnectionBean);
                // Reads the live table's columns, foreign keys and indices from SQLite; any
                // difference in a column's name, type affinity, NOT NULL flag or key position
                // makes the two unequal.
                TableInfo _existingConnectionBean = TableInfo.read(_db, "CONNECTION_BEAN");
                if (!_infoConnectionBean.equals(_existingConnectionBean)) {
                    // A failed result makes Room refuse to open the database; the message prints
                    // both layouts so the column that differs can be found.
                    return new RoomOpenHelper.ValidationResult(false, "CONNECTION_BEAN(com.ralbenia.elcloud.data.entity.ConnectionBeanEntity).\n Expected:\n" + _infoConnectionBean + "\n Found:\n" + _existingConnectionBean);
                }
                // Must match both the VD_INFO created in createAllTables() and the one created by
                // MIGRATION_27_28, or a migrated database fails here.
                HashMap<String, TableInfo.Column> _columnsVdInfo = new HashMap<>(7);
                    // VD_INFO follows the same flag layout: only VM_ID and VM_NAME are NOT NULL,
                    // and _id is key position 1.
                    _columnsVdInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                    _columnsVdInfo.put("VM_ID", new TableInfo.Column("VM_ID", "TEXT", true, 0, null, 1));
                    _columnsVdInfo.put("VM_NAME", new TableInfo.Column("VM_NAME", "TEXT", true, 0, null, 1));
                    _columnsVdInfo.put("CONTROL_TYPE", new TableInfo.Column("CONTROL_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsVdInfo.put("RESOLUTION_TYPE", new TableInfo.Column("RESOLUTION_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsVdInfo.put("INPUT_WIDTH", new TableInfo.Column("INPUT_WIDTH", "INTEGER", false, 0, null, 1));
                    _columnsVdInfo.put("INPUT_HEIGHT", new TableInfo.Column("INPUT_HEIGHT", "INTEGER", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysVdInfo = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVdInfo = new HashSet<>(0);
                TableInfo _infoVdInfo = new TableInfo("VD_INFO", _columnsVdInfo, _foreignKeysVdInfo, _indicesVdInfo);
                TableInfo _existingVdInfo = TableInfo.read(_db, "VD_INFO");
                if (!_infoVdInfo.equals(_existingVdInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "VD_INFO(com.ralbenia.elcloud.data.entity.VdInfoEntity).\n Expected:\n" + _infoVdInfo + "\n Found:\n" + _existingVdInfo);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2fbf4947d265bcbb2ed29beec007a891", "ebd2a92f4a1d58dc8017627d41f88a27");
        Context context = configuration.context;
        // A null name is passed through as it is, which SQLite open helpers treat as an in-memory
        // database.
        String name = configuration.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
        // The factory from the configuration builds the actual helper, so the SQLite
        // implementation can be swapped without changing this class.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless the configuration allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Both deletes share one transaction, so either both tables are emptied or, on
            // failure, neither is.
            _db.execSQL("DELETE FROM `CONNECTION_BEAN`");
            _db.execSQL("DELETE FROM `VD_INFO`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction is always closed.
            super.endTransaction();
            // Moves pending write-ahead log content into the database file before compacting.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ConnectionDao connectionBeanDao() {
        ConnectionDao _result;
        // Fast path without locking once the DAO exists.
        if (this.connectionBeanDao != null) {
            return this.connectionBeanDao;
        } else {
            synchronized(this) {
                // Checked again under the lock, since another thread may have created the DAO
                // between the first check and taking the lock; this keeps a single
                // ConnectionDaoImpl per database.
                if(this.connectionBeanDao == null) {
                    this.connectionBeanDao = new ConnectionDaoImpl(this);
                }
                _result = this.connectionBeanDao;
            }
            return _result;
        }
    }

    @Override
    public VdInfoDao vdInfoDao() {
        VdInfoDao _result;
        if (this.vdInfoDao != null) {
            return this.vdInfoDao;
        } else {
            synchronized(this) {
                // Same double-checked creation as in connectionBeanDao, giving a single
                // VdInfoDaoImpl per database.
                if(this.vdInfoDao == null) {
                    this.vdInfoDao = new VdInfoDaoImpl(this);
                }
                _result = this.vdInfoDao;
            }
            return _result;
        }
    }
}
