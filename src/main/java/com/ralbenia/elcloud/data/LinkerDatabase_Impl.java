package com.ralbenia.elcloud.data;

import android.content.Context;

import e.u.g_2;
import e.u.i_2;
import e.u.p.c_2;

import app.connection.dao.BindingDao;
import app.connection.dao.ConnectionDao;
import app.connection.dao.ConnectionDaoImpl;
import app.connection.dao.VdInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database. It creates the version 28 tables, verifies them on open, and hands out one
 * DAO of each kind.
 */
public final class LinkerDatabase_Impl extends LinkerDatabase {
    public volatile ConnectionDao connectionBeanDao;
    public volatile BindingDao vdInfoDao;

    @Override
    public g_2 d() {
        HashMap<String, String>  shadowTablestmp     = new HashMap<>(0);
        HashMap<String, Set<String>> viewTablestmp   = new HashMap<>(0);

        // Lists the only two tables, the same ones created and checked below.
        return new g_2(this, shadowTablestmp, viewTablestmp, "CONNECTION_BEAN", "VD_INFO");
    }

    @Override
    public e.w.a.c_2 e(e.u.a configuration) {
        // 28 matches the target version of MIGRATION_27_28. The first string passed after the
        // callback must stay identical to the identity hash inserted in a().
        i_2 _openCallback = new i_2(configuration, new i_2.a(28) {
            // creates all tables
            @Override
            public void a(e.w.a.b _db) {
                ((e.w.a.f.a)_db).f.execSQL("CREATE TABLE IF NOT EXISTS `CONNECTION_BEAN` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `SERVER_TYPE` INTEGER NOT NULL, `GROUP_NAME` TEXT, `USERID` TEXT NOT NULL, `PASSWORD` TEXT NOT NULL, `SERVER_NAME` TEXT NOT NULL, `SERVER_DESCRIPTION` TEXT, `SERVER_IP` TEXT NOT NULL, `SERVER_PORT` INTEGER NOT NULL, `USE_SSL` INTEGER, `USE_AGS` INTEGER, `SAVE_USERID` INTEGER, `AUTO_LOGIN` INTEGER, `CONTROL_TYPE` INTEGER, `RESOLUTION_TYPE` INTEGER, `INPUT_WIDTH` INTEGER, `INPUT_HEIGHT` INTEGER)");
                ((e.w.a.f.a)_db).f.execSQL("CREATE TABLE IF NOT EXISTS `VD_INFO` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `VM_ID` TEXT NOT NULL, `VM_NAME` TEXT NOT NULL, `CONTROL_TYPE` INTEGER, `RESOLUTION_TYPE` INTEGER, `INPUT_WIDTH` INTEGER, `INPUT_HEIGHT` INTEGER)");
                ((e.w.a.f.a)_db).f.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((e.w.a.f.a)_db).f.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2fbf4947d265bcbb2ed29beec007a891')");
            }

            // checks the existing tables against the expected schema
            @Override
            public i_2.b b(e.w.a.b _db) {
                // Each entry must agree with the CREATE TABLE statement. The boolean is true
                // exactly for the NOT NULL columns, and only _id has 1 in the fourth argument, as
                // the primary key. Any difference fails the check.
                HashMap<String, c_2.a> _columnsConnectionBean = new HashMap<>(17);
                    _columnsConnectionBean.put("_id", new c_2.a("_id", "INTEGER", false, 1, null, 1));
                    _columnsConnectionBean.put("SERVER_TYPE", new c_2.a("SERVER_TYPE", "INTEGER", true, 0, null, 1));
                    _columnsConnectionBean.put("GROUP_NAME", new c_2.a("GROUP_NAME", "TEXT", false, 0, null, 1));
                    _columnsConnectionBean.put("USERID", new c_2.a("USERID", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("PASSWORD", new c_2.a("PASSWORD", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_NAME", new c_2.a("SERVER_NAME", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_DESCRIPTION", new c_2.a("SERVER_DESCRIPTION", "TEXT", false, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_IP", new c_2.a("SERVER_IP", "TEXT", true, 0, null, 1));
                    _columnsConnectionBean.put("SERVER_PORT", new c_2.a("SERVER_PORT", "INTEGER", true, 0, null, 1));
                    _columnsConnectionBean.put("USE_SSL", new c_2.a("USE_SSL", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("USE_AGS", new c_2.a("USE_AGS", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("SAVE_USERID", new c_2.a("SAVE_USERID", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("AUTO_LOGIN", new c_2.a("AUTO_LOGIN", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("CONTROL_TYPE", new c_2.a("CONTROL_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("RESOLUTION_TYPE", new c_2.a("RESOLUTION_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("INPUT_WIDTH", new c_2.a("INPUT_WIDTH", "INTEGER", false, 0, null, 1));
                    _columnsConnectionBean.put("INPUT_HEIGHT", new c_2.a("INPUT_HEIGHT", "INTEGER", false, 0, null, 1));
                HashSet<c_2.b> _foreignKeysConnectionBean = new HashSet<>(0);
                HashSet<c_2.d_2> _indicesConnectionBean = new HashSet<>(0);
                c_2 _infoConnectionBean = new c_2("CONNECTION_BEAN", _columnsConnectionBean, _foreignKeysConnectionBean, _indicesConnectionBean);
                c_2 _existingConnectionBean = c_2.a(_db, "CONNECTION_BEAN");
                // A mismatch returns failure with the expected and found layouts, and VD_INFO is
                // then not checked.
                if (!_infoConnectionBean.equals(_existingConnectionBean)) {
                    return new i_2.b(false, "CONNECTION_BEAN(com.ralbenia.elcloud.data.entity.ConnectionBeanEntity).\n Expected:\n" + _infoConnectionBean + "\n Found:\n" + _existingConnectionBean);
                }
                // Must match both the VD_INFO created in a() and the one created by
                // MIGRATION_27_28, or a migrated database fails here.
                HashMap<String, c_2.a> _columnsVdInfo = new HashMap<>(7);
                    _columnsVdInfo.put("_id", new c_2.a("_id", "INTEGER", false, 1, null, 1));
                    _columnsVdInfo.put("VM_ID", new c_2.a("VM_ID", "TEXT", true, 0, null, 1));
                    _columnsVdInfo.put("VM_NAME", new c_2.a("VM_NAME", "TEXT", true, 0, null, 1));
                    _columnsVdInfo.put("CONTROL_TYPE", new c_2.a("CONTROL_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsVdInfo.put("RESOLUTION_TYPE", new c_2.a("RESOLUTION_TYPE", "INTEGER", false, 0, null, 1));
                    _columnsVdInfo.put("INPUT_WIDTH", new c_2.a("INPUT_WIDTH", "INTEGER", false, 0, null, 1));
                    _columnsVdInfo.put("INPUT_HEIGHT", new c_2.a("INPUT_HEIGHT", "INTEGER", false, 0, null, 1));
                HashSet<c_2.b> _foreignKeysVdInfo = new HashSet<>(0);
                HashSet<c_2.d_2> _indicesVdInfo = new HashSet<>(0);
                c_2 _infoVdInfo = new c_2("VD_INFO", _columnsVdInfo, _foreignKeysVdInfo, _indicesVdInfo);
                c_2 _existingVdInfo = c_2.a(_db, "VD_INFO");
                if (!_infoVdInfo.equals(_existingVdInfo)) {
                    return new i_2.b(false, "VD_INFO(com.ralbenia.elcloud.data.entity.VdInfoEntity).\n Expected:\n" + _infoVdInfo + "\n Found:\n" + _existingVdInfo);
                }
                // Success is returned only when both tables match.
                return new i_2.b(true, null);
            }
        }, "2fbf4947d265bcbb2ed29beec007a891", "ebd2a92f4a1d58dc8017627d41f88a27");
        Context context = configuration.b;
        String name = configuration.c;
        // A context is required, and the check runs before the open helper configuration is built.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        e.w.a.c_2.b _sqliteConfig = new e.w.a.c_2.b(context, name, _openCallback);
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    public ConnectionDao connectionBeanDao() {
        ConnectionDao _result;
        // Double-checked creation. The volatile read skips the lock once the field is set, and the
        // second check under the lock keeps a single instance when threads race.
        if (this.connectionBeanDao != null) {
            return this.connectionBeanDao;
        } else {
            synchronized(this) {
                if(this.connectionBeanDao == null) {
                    this.connectionBeanDao = new ConnectionDaoImpl(this);
                }
                _result = this.connectionBeanDao;
            }
            return _result;
        }
    }

    @Override
    public BindingDao vdInfoDao() {
        BindingDao _result;
        // Same lazy single-instance pattern as connectionBeanDao.
        if (this.vdInfoDao != null) {
            return this.vdInfoDao;
        } else {
            synchronized(this) {
                if(this.vdInfoDao == null) {
                    this.vdInfoDao = new VdInfoDaoImpl(this);
                }
                _result = this.vdInfoDao;
            }
            return _result;
        }
    }
}
