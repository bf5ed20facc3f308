/*
 * Runs a prepared VD_INFO select and maps its first row to a VdInfoBean, or returns null when the
 * query yields no rows. VdInfoViewModel hands it to Room's invalidation tracker, which calls it
 * again whenever the table changes. The same bound statement is reused on every run and released
 * when this object is finalized.
 */
package app.connection.dao;

import android.database.Cursor;

import app.connection.model.VdInfoBean;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class VdInfoQueryCallable implements Callable {
    public final VdInfoDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public VdInfoQueryCallable(VdInfoDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() {
        VdInfoBean result = null;
        // The cursor is closed in the finally block whether the mapping succeeds or throws.
        Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            // Columns are looked up by name, so the select must return all seven. A missing one
            // makes getColumnIndexOrThrow throw before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfVmId = CursorUtil.getColumnIndexOrThrow(_cursor, "VM_ID");
            int _cursorIndexOfVmName = CursorUtil.getColumnIndexOrThrow(_cursor, "VM_NAME");
            int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTROL_TYPE");
            int _cursorIndexOfResolutionType = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOLUTION_TYPE");
            int _cursorIndexOfInputWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "INPUT_WIDTH");
            int _cursorIndexOfInputHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "INPUT_HEIGHT");
            // Only the first row is read; if several rows share the VM_ID, the rest are ignored.
            if (_cursor.moveToFirst()) {
                VdInfoBean _result = new VdInfoBean();
                // Numeric columns are checked with isNull first because getLong and getInt cannot
                // report NULL, and the bean keeps null distinct from a stored number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = Long.valueOf(_cursor.getLong(_cursorIndexOfId));
                }
                // String columns are copied directly, without the isNull check used for the
                // numeric ones.
                _result.vmId = _cursor.getString(_cursorIndexOfVmId);
                _result.vmName = _cursor.getString(_cursorIndexOfVmName);
                if (_cursor.isNull(_cursorIndexOfControlType)) {
                    _result.controlType = null;
                } else {
                    _result.controlType = Integer.valueOf(_cursor.getInt(_cursorIndexOfControlType));
                }
                if (_cursor.isNull(_cursorIndexOfResolutionType)) {
                    _result.resolutionType = null;
                } else {
                    _result.resolutionType = Integer.valueOf(_cursor.getInt(_cursorIndexOfResolutionType));
                }
                if (_cursor.isNull(_cursorIndexOfInputWidth)) {
                    _result.inputWidth = null;
                } else {
                    _result.inputWidth = Integer.valueOf(_cursor.getInt(_cursorIndexOfInputWidth));
                }
                if (_cursor.isNull(_cursorIndexOfInputHeight)) {
                    _result.inputHeight = null;
                } else {
                    _result.inputHeight = Integer.valueOf(_cursor.getInt(_cursorIndexOfInputHeight));
                }
                result = _result;
            }
            return result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // Returns the query object to Room's shared pool so a later acquire can reuse it.
        this.statement.release();
    }
}
