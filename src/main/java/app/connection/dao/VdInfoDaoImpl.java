/*
 * Builds the Room write statements for the VD_INFO table. One adapter turns a VdInfoBean into an
 * INSERT OR REPLACE row, and the other into an UPDATE OR REPLACE keyed on _id. Each adapter's bind
 * copies the bean's seven fields into numbered parameters and writes SQL NULL for any null field.
 * The database handle is public because VdInfoQueryCallable and VdInfoViewModel read it to run
 * queries and build LiveData.
 */
package app.connection.dao;

import app.connection.model.VdInfoBean;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public final class VdInfoDaoImpl implements VdInfoDao {
    /**
     * Shared with the query code: every select and LiveData for this table is built through this
     * handle.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<VdInfoBean> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<VdInfoBean> updateAdapter;

    public VdInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        // On a conflict, INSERT OR REPLACE deletes the clashing row and inserts the new one.
        // Inserting a bean whose key already exists therefore overwrites that row instead of
        // failing.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VD_INFO` (`_id`,`VM_ID`,`VM_NAME`,`CONTROL_TYPE`,`RESOLUTION_TYPE`,`INPUT_WIDTH`,`INPUT_HEIGHT`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                // Parameter numbers must match the column list in createQuery(): 1 is _id and 7 is
                // INPUT_HEIGHT. A null field is bound as SQL NULL.
                VdInfoBean bean = (VdInfoBean) obj;
                Long id = bean.id;
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, (long) id.longValue());
                }
                String vmId = bean.vmId;
                if (vmId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, vmId);
                }
                String vmName = bean.vmName;
                if (vmName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, vmName);
                }
                if (bean.controlType == null) {
                    statement.bindNull(4);
                } else {
                    // Integer columns are widened to long because SupportSQLiteStatement has no
                    // int binder, so a controlType of 3 is bound as 3L.
                    statement.bindLong(4, (long) bean.controlType.intValue());
                }
                if (bean.resolutionType == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) bean.resolutionType.intValue());
                }
                if (bean.inputWidth == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, (long) bean.inputWidth.intValue());
                }
                if (bean.inputHeight == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) bean.inputHeight.intValue());
                }
            }
        };
        // The update rewrites all seven columns, including _id itself, and needs eight parameters:
        // the seven SET values in createQuery()'s order, then _id again for the WHERE clause. OR
        // REPLACE makes a write that breaks a uniqueness constraint remove the other row instead
        // of failing.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `VD_INFO` SET `_id` = ?,`VM_ID` = ?,`VM_NAME` = ?,`CONTROL_TYPE` = ?,`RESOLUTION_TYPE` = ?,`INPUT_WIDTH` = ?,`INPUT_HEIGHT` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                // Parameters 1 to 7 use the same order as the insertion bind above. A column added
                // to one statement must be added to both, and the WHERE index must shift with it.
                VdInfoBean bean = (VdInfoBean) obj;
                Long id = bean.id;
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, (long) id.longValue());
                }
                String vmId = bean.vmId;
                if (vmId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, vmId);
                }
                String vmName = bean.vmName;
                if (vmName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, vmName);
                }
                if (bean.controlType == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) bean.controlType.intValue());
                }
                if (bean.resolutionType == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) bean.resolutionType.intValue());
                }
                if (bean.inputWidth == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, (long) bean.inputWidth.intValue());
                }
                if (bean.inputHeight == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) bean.inputHeight.intValue());
                }
                // WHERE `_id` = ?
                Long whereId = bean.id;
                // With a null id the WHERE clause becomes _id = NULL, which matches no row in SQL,
                // so the update changes nothing.
                if (whereId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, (long) whereId.longValue());
                }
            }
        };
        new AtomicBoolean(false);
    }
}
