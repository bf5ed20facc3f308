/*
 * Runs a prepared Room query and converts every row, in cursor order, into a
 * ParcelableConnectionBean collected in a list of ConnectionBean. Column lookup and per-field
 * conversion follow the same rules as ConnectionFirstQuery, so both classes must change together
 * with the column order in ConnectionDaoImpl. An empty result gives an empty list, never null, and
 * the cursor is closed on every path.
 */
package app.connection.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConnectionListQuery implements Callable {
		/**
		 * This statement is released only in finalize, so later call() invocations can reuse the
		 * same bound query.
		 */
		public final RoomSQLiteQuery statement;
		/**
		 * Only its database field is read, to run the statement against it.
		 */
		public final ConnectionDaoImpl database;

		public ConnectionListQuery(ConnectionDaoImpl database, RoomSQLiteQuery statement){
			this.database = database;
			this.statement = statement;
		}

		@Override
		public List<app.connection.model.ConnectionBean> call() {
			// The finally block closes this cursor whether the loop finishes or throws.
			final Cursor _cursor = DBUtil.query(database.database, statement, false, null);
			try {
				// Each lookup throws if the query omits that column, even when no rows come back,
				// because all the lookups run before the loop.
				final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
				final int _cursorIndexOfControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_TYPE");
				final int _cursorIndexOfVmId = CursorUtil.getColumnIndexOrThrow(_cursor, "GROUP_NAME");
				final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "USERID");
				final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "PASSWORD");
				final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_NAME");
				final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_DESCRIPTION");
				final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_IP");
				final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_PORT");
				final int _cursorIndexOfAudioEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "USE_SSL");
				final int _cursorIndexOfVideoEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "USE_AGS");
				final int _cursorIndexOfSecure = CursorUtil.getColumnIndexOrThrow(_cursor, "SAVE_USERID");
				final int _cursorIndexOfAutoConnect = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTO_LOGIN");
				final int _cursorIndexOfResolutionType = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTROL_TYPE");
				final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOLUTION_TYPE");
				final int _cursorIndexOfInputWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "INPUT_WIDTH");
				final int _cursorIndexOfInputHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "INPUT_HEIGHT");
				// The list is sized by getCount so it does not grow while filling; for a 3-row
				// result it starts with room for 3.
				final List<app.connection.model.ConnectionBean> _result = new ArrayList<app.connection.model.ConnectionBean>(_cursor.getCount());
				// On a new cursor, moveToNext moves to the first row, so rows are read from first
				// to last and the loop stops after the last one.
				while (_cursor.moveToNext()) {
					final app.connection.model.ConnectionBean _item;
					// Every element is a ParcelableConnectionBean even though the list is typed as
					// ConnectionBean, so callers may cast items to it.
					_item = new f.d.a.connection.ParcelableConnectionBean();
					// Numeric columns are tested with isNull first, so a stored NULL stays null in
					// the bean.
					if (_cursor.isNull(_cursorIndexOfId)) {
						_item.id = null;
					} else {
						_item.id = _cursor.getLong(_cursorIndexOfId);
					}
					if (_cursor.isNull(_cursorIndexOfControlType)) {
						_item.controlType = null;
					} else {
						_item.controlType = _cursor.getInt(_cursorIndexOfControlType);
					}
					_item.vmId = _cursor.getString(_cursorIndexOfVmId);
					_item.host = _cursor.getString(_cursorIndexOfHost);
					_item.user = _cursor.getString(_cursorIndexOfUser);
					_item.password = _cursor.getString(_cursorIndexOfPassword);
					_item.path = _cursor.getString(_cursorIndexOfPath);
					_item.name = _cursor.getString(_cursorIndexOfName);
					if (_cursor.isNull(_cursorIndexOfQuality)) {
						_item.quality = null;
					} else {
						_item.quality = _cursor.getInt(_cursorIndexOfQuality);
					}
					final Integer _tmp;
					if (_cursor.isNull(_cursorIndexOfAudioEnabled)) {
						_tmp = null;
					} else {
						_tmp = _cursor.getInt(_cursorIndexOfAudioEnabled);
					}
					// Zero maps to false, any nonzero value to true and NULL to null, mirroring
					// how the adapters store booleans.
					_item.audioEnabled = _tmp == null ? null : _tmp != 0;
					final Integer _tmp_1;
					if (_cursor.isNull(_cursorIndexOfVideoEnabled)) {
						_tmp_1 = null;
					} else {
						_tmp_1 = _cursor.getInt(_cursorIndexOfVideoEnabled);
					}
					_item.videoEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
					final Integer _tmp_2;
					if (_cursor.isNull(_cursorIndexOfSecure)) {
						_tmp_2 = null;
					} else {
						_tmp_2 = _cursor.getInt(_cursorIndexOfSecure);
					}
					_item.secure = _tmp_2 == null ? null : _tmp_2 != 0;
					final Integer _tmp_3;
					if (_cursor.isNull(_cursorIndexOfAutoConnect)) {
						_tmp_3 = null;
					} else {
						_tmp_3 = _cursor.getInt(_cursorIndexOfAutoConnect);
					}
					_item.autoConnect = _tmp_3 == null ? null : _tmp_3 != 0;
					// CONTROL_TYPE fills resolutionType and RESOLUTION_TYPE below fills port, the
					// same positional pairing the adapters write.
					if (_cursor.isNull(_cursorIndexOfResolutionType)) {
						_item.resolutionType = null;
					} else {
						_item.resolutionType = _cursor.getInt(_cursorIndexOfResolutionType);
					}
					if (_cursor.isNull(_cursorIndexOfPort)) {
						_item.port = null;
					} else {
						_item.port = _cursor.getInt(_cursorIndexOfPort);
					}
					if (_cursor.isNull(_cursorIndexOfInputWidth)) {
						_item.inputWidth = null;
					} else {
						_item.inputWidth = _cursor.getInt(_cursorIndexOfInputWidth);
					}
					if (_cursor.isNull(_cursorIndexOfInputHeight)) {
						_item.inputHeight = null;
					} else {
						_item.inputHeight = _cursor.getInt(_cursorIndexOfInputHeight);
					}
					_result.add(_item);
				}
				return _result;
			} finally {
				_cursor.close();
			}
		}

		/**
		 * Runs only when the collector finalizes this object, so the time at which release() is called
		 * is not fixed.
		 */
		@Override
		public void finalize() {
			statement.release();
		}
	}
