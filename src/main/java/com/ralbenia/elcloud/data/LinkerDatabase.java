/*
 * Declares the Room database with its two DAO getters and the schema migrations from version 26 to
 * 27 and from 27 to 28. MIGRATION_26_27 rebuilds MAIN_SETTINGS by copying its rows into a new
 * table. MIGRATION_27_28 rebuilds CONNECTION_BEAN under new column names, creates VD_INFO and
 * drops ten older tables, MAIN_SETTINGS among them. The version 28 layout these migrations produce
 * must match what LinkerDatabase_Impl creates and checks in onValidateSchema.
 */
package com.ralbenia.elcloud.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.log.ProductType;
import app.connection.dao.VdInfoDao;
import app.connection.dao.ConnectionDao;

public abstract class LinkerDatabase extends RoomDatabase {

    public abstract ConnectionDao connectionBeanDao();
    public abstract VdInfoDao vdInfoDao();

    public static LinkerDatabase instance;

    /**
     * Copies the 18 setting columns of MAIN_SETTINGS into a freshly created table, then drops the
     * old table and renames the new one into its place. _id is not copied, so each copied row gets
     * a new id from AUTOINCREMENT.
     */
    public static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The order matters: the copy needs both tables to exist, and the rename can take the
            // name MAIN_SETTINGS only after the drop frees it.
            String[] lines = {
                    "BEGIN TRANSACTION;",
                    "CREATE TABLE IF NOT EXISTS MAIN_SETTINGS_NEW ('_id' INTEGER PRIMARY KEY AUTOINCREMENT,'SCREENKEEP' INTEGER DEFAULT NULL," +
                            "'DISKMAPPING' INTEGER DEFAULT NULL,'BT_KBD_ACTIVE_YN' INTEGER DEFAULT NULL,'MB_SB_ACTIVE_YN' INTEGER DEFAULT NULL, " +
                            "'MB_SB_UPDATE_YN' INTEGER DEFAULT NULL, 'SCREENCONTROL' INTEGER DEFAULT NULL, 'MB_ACTIVE_YN' INTEGER DEFAULT NULL, " +
                            "'MB_UPDATE_YN' INTEGER DEFAULT NULL, 'SB_ACTIVE_YN' INTEGER DEFAULT NULL, 'SB_UPDATE_YN' INTEGER DEFAULT NULL, " +
                            "'AUDIO_MODE' INTEGER DEFAULT NULL, 'IS_ROTATION_UX' INTEGER DEFAULT NULL, 'UNICODE_MODE' INTEGER DEFAULT NULL, " +
                            "'REMOTE_FX_MODE' INTEGER DEFAULT NULL, 'DRAWING_MODE' INTEGER DEFAULT NULL, 'TAB_BAR_LOCATION' INTEGER DEFAULT NULL, " +
                            "'SKIN' INTEGER DEFAULT NULL, 'SKIN_CUSTOM' TEXT);",
                    "INSERT INTO MAIN_SETTINGS_NEW (SCREENKEEP, DISKMAPPING, BT_KBD_ACTIVE_YN, MB_SB_ACTIVE_YN, MB_SB_UPDATE_YN, SCREENCONTROL," +
                            " MB_ACTIVE_YN, MB_UPDATE_YN, SB_ACTIVE_YN, SB_UPDATE_YN, AUDIO_MODE, IS_ROTATION_UX, UNICODE_MODE, REMOTE_FX_MODE," +
                            " DRAWING_MODE, TAB_BAR_LOCATION, SKIN, SKIN_CUSTOM)" +
                            " SELECT SCREENKEEP, DISKMAPPING, BT_KBD_ACTIVE_YN, MB_SB_ACTIVE_YN, MB_SB_UPDATE_YN, SCREENCONTROL, MB_ACTIVE_YN," +
                            " MB_UPDATE_YN, SB_ACTIVE_YN, SB_UPDATE_YN, AUDIO_MODE, IS_ROTATION_UX, UNICODE_MODE, REMOTE_FX_MODE, DRAWING_MODE," +
                            " TAB_BAR_LOCATION, SKIN, SKIN_CUSTOM FROM MAIN_SETTINGS;",
                    "DROP TABLE MAIN_SETTINGS;",
                    "ALTER TABLE MAIN_SETTINGS_NEW RENAME TO MAIN_SETTINGS;",
                    "COMMIT;"};
            // statements run on the wrapped android database
            for (String line : lines) {
                database.execSQL(line);
            }
        }
    };

    /**
     * Moves CONNECTION_BEAN to the version 28 layout by copy and rename, since both the column set
     * and the column names change. It also creates VD_INFO and drops the tables that the version
     * 28 schema no longer has.
     */
    public static final Migration MIGRATION_27_28 = new Migration(27, 28) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The NOT NULL columns here (SERVER_TYPE, USERID, PASSWORD, SERVER_NAME, SERVER_IP,
            // SERVER_PORT) must line up with the notNull flags checked in onValidateSchema.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'CONNECTION_BEAN_NEW' "
                            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'SERVER_TYPE' INTEGER NOT NULL,"
                            + "'GROUP_NAME' TEXT,"
                            + "'USERID' TEXT NOT NULL,"
                            + "'PASSWORD' TEXT NOT NULL,"
                            + "'SERVER_NAME' TEXT NOT NULL,"
                            + "'SERVER_DESCRIPTION' TEXT,"
                            + "'SERVER_IP' TEXT NOT NULL,"
                            + "'SERVER_PORT' INTEGER NOT NULL,"
                            + "'USE_SSL' INTEGER,"
                            + "'USE_AGS' INTEGER,"
                            + "'SAVE_USERID' INTEGER,"
                            + "'AUTO_LOGIN' INTEGER,"
                            + "'CONTROL_TYPE' INTEGER,"
                            + "'RESOLUTION_TYPE' INTEGER,"
                            + "'INPUT_WIDTH' INTEGER,"
                            + "'INPUT_HEIGHT' INTEGER)");

            // Reads every old row by its old column names; each value is written back below under
            // its new name.
            Cursor cursor = database.query(new SimpleSQLiteQuery("SELECT * FROM 'CONNECTION_BEAN'"));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();

                    int serverCode = cursor.getInt(cursor.getColumnIndex("CONNECTTYPE"));
                    // Old CONNECTTYPE codes map to ProductType as follows: 101 gives
                    // PRODUCT_TYPE_ASTATION, 102 gives PRODUCT_TYPE_DSTATION, and any other value,
                    // such as 100, falls back to PRODUCT_TYPE_ESTATION.
                    ProductType serverType = ProductType.PRODUCT_TYPE_ESTATION;

                    if(serverCode == 101) {
                        serverType = ProductType.PRODUCT_TYPE_ASTATION;
                    }
                    else if(serverCode == 102) {
                        serverType = ProductType.PRODUCT_TYPE_DSTATION;
                    }

                    // The enum's ordinal is stored, so reordering the constants of ProductType
                    // would change what stored SERVER_TYPE values mean.
                    values.put("SERVER_TYPE", serverType.ordinal());
                    values.put("GROUP_NAME", cursor.getString(cursor.getColumnIndex("ENTERPRISE_NAME")));
                    values.put("USERID", cursor.getString(cursor.getColumnIndex("USERID")));
                    values.put("PASSWORD", cursor.getString(cursor.getColumnIndex("PASSWORD")));
                    // Names shift here: the old NAME column becomes SERVER_NAME, while the old
                    // SERVER_NAME column becomes SERVER_IP.
                    values.put("SERVER_NAME", cursor.getString(cursor.getColumnIndex("NAME")));
                    values.put("SERVER_IP", cursor.getString(cursor.getColumnIndex("SERVER_NAME")));
                    values.put("SERVER_PORT", cursor.getString(cursor.getColumnIndex("SERVERPORT")));
                    values.put("USE_SSL", cursor.getString(cursor.getColumnIndex("SSL_ACTIVE_YN")));
                    values.put("USE_AGS", cursor.getString(cursor.getColumnIndex("USE_AGS")));

                    // No _id is put, so each row gets a new id. Columns not put, such as
                    // SAVE_USERID, AUTO_LOGIN and CONTROL_TYPE, are left NULL.
                    database.insert(
                            "CONNECTION_BEAN_NEW", SQLiteDatabase.CONFLICT_REPLACE, values);
                }
                cursor.close();
            }

            // The old table is renamed out of the way first, because the new table cannot take the
            // name CONNECTION_BEAN while that name is in use.
            database.execSQL("ALTER TABLE 'CONNECTION_BEAN' RENAME TO 'CONNECTION_BEAN_OLD'");
            database.execSQL("ALTER TABLE 'CONNECTION_BEAN_NEW' RENAME TO 'CONNECTION_BEAN'");
            database.execSQL("DROP TABLE IF EXISTS 'CONNECTION_BEAN_OLD'");

            // Created without IF NOT EXISTS, so VD_INFO must not exist yet at version 27; its
            // columns must match the VD_INFO check in onValidateSchema.
            database.execSQL(
                    "CREATE TABLE 'VD_INFO' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'VM_ID' TEXT NOT NULL, " +
                            "'VM_NAME' TEXT NOT NULL, " +
                            "'CONTROL_TYPE' INTEGER, " +
                            "'RESOLUTION_TYPE' INTEGER, " +
                            "'INPUT_WIDTH' INTEGER, " +
                            "'INPUT_HEIGHT' INTEGER)");

            // These tables are not part of the version 28 schema; IF EXISTS lets the migration run
            // on databases where some of them were never created.
            database.execSQL("DROP TABLE IF EXISTS 'CAMERA_SETTING'");
            database.execSQL("DROP TABLE IF EXISTS 'DSTATION_RESOLUTION'");
            database.execSQL("DROP TABLE IF EXISTS 'ELRING_MENU'");
            database.execSQL("DROP TABLE IF EXISTS 'FAVORITE_APP'");
            database.execSQL("DROP TABLE IF EXISTS 'FILE_MANAGER'");
            database.execSQL("DROP TABLE IF EXISTS 'GESTURE_MENU'");
            database.execSQL("DROP TABLE IF EXISTS 'MAIN_SETTINGS'");
            database.execSQL("DROP TABLE IF EXISTS 'MOST_RECENT_CONNECT'");
            database.execSQL("DROP TABLE IF EXISTS 'SCREEN_STYLE'");
            database.execSQL("DROP TABLE IF EXISTS 'WIDGET_FAVORITE_ITEM'");
        }
    };
}
