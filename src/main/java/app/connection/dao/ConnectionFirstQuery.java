/*
 * Runs a prepared Room query and turns its first row into a ParcelableConnectionBean, or returns
 * null when there are no rows. call() looks up all 17 column indexes first, then copies each
 * column into the bean field that ConnectionDaoImpl's adapters write to that column. The cursor is
 * closed on every path. The query object stays bound until this object is finalized, so call() can
 * run more than once.
 */
package app.connection.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class ConnectionFirstQuery implements Callable {
		public final RoomSQLiteQuery statement;
		/**
		 * Only its database field is read, to run the statement against it.
		 */
		public final ConnectionDaoImpl database;

		public ConnectionFirstQuery(ConnectionDaoImpl database, RoomSQLiteQuery statement){
			this.database = database;
			this.statement = statement;
		}

		@Override
		public f.d.a.connection.ParcelableConnectionBean call() {
			// The finally block closes this cursor whether reading finishes or throws.
			final Cursor _cursor = DBUtil.query(database.database, statement, false, null);
			try {
				// getColumnIndexOrThrow throws if the result lacks a named column, so the
				// statement must select all 17 columns. The lookups run before moveToFirst, so
				// this holds even for an empty result.
				final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
				// Column and field names differ by design of the shared pairing: SERVER_TYPE fills
				// controlType, GROUP_NAME fills vmId and SERVER_IP fills name, matching the
				// positions the adapters write.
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
				final f.d.a.connection.ParcelableConnectionBean _result;
				// Only the first row is read and further rows are ignored; an empty result returns
				// null rather than an empty bean.
				if(_cursor.moveToFirst()) {
					_result = new f.d.a.connection.ParcelableConnectionBean();
					// Numeric columns are tested with isNull first, so a stored NULL comes back as
					// null instead of whatever getLong or getInt yields for NULL.
					if (_cursor.isNull(_cursorIndexOfId)) {
						_result.id = null;
					} else {
						_result.id = _cursor.getLong(_cursorIndexOfId);
					}
					if (_cursor.isNull(_cursorIndexOfControlType)) {
						_result.controlType = null;
					} else {
						_result.controlType = _cursor.getInt(_cursorIndexOfControlType);
					}
					_result.vmId = _cursor.getString(_cursorIndexOfVmId);
					_result.host = _cursor.getString(_cursorIndexOfHost);
					_result.user = _cursor.getString(_cursorIndexOfUser);
					_result.password = _cursor.getString(_cursorIndexOfPassword);
					_result.path = _cursor.getString(_cursorIndexOfPath);
					_result.name = _cursor.getString(_cursorIndexOfName);
					if (_cursor.isNull(_cursorIndexOfQuality)) {
						_result.quality = null;
					} else {
						_result.quality = _cursor.getInt(_cursorIndexOfQuality);
					}
					final Integer _tmp;
					if (_cursor.isNull(_cursorIndexOfAudioEnabled)) {
						_tmp = null;
					} else {
						_tmp = _cursor.getInt(_cursorIndexOfAudioEnabled);
					}
					// This undoes the 1/0 encoding used when saving: 0 gives false, any other
					// value such as 1 or 5 gives true, and NULL gives null.
					_result.audioEnabled = _tmp == null ? null : _tmp != 0;
					final Integer _tmp_1;
					if (_cursor.isNull(_cursorIndexOfVideoEnabled)) {
						_tmp_1 = null;
					} else {
						_tmp_1 = _cursor.getInt(_cursorIndexOfVideoEnabled);
					}
					_result.videoEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
					final Integer _tmp_2;
					if (_cursor.isNull(_cursorIndexOfSecure)) {
						_tmp_2 = null;
					} else {
						_tmp_2 = _cursor.getInt(_cursorIndexOfSecure);
					}
					_result.secure = _tmp_2 == null ? null : _tmp_2 != 0;
					final Integer _tmp_3;
					if (_cursor.isNull(_cursorIndexOfAutoConnect)) {
						_tmp_3 = null;
					} else {
						_tmp_3 = _cursor.getInt(_cursorIndexOfAutoConnect);
					}
					_result.autoConnect = _tmp_3 == null ? null : _tmp_3 != 0;
					if (_cursor.isNull(_cursorIndexOfResolutionType)) {
						_result.resolutionType = null;
					} else {
						_result.resolutionType = _cursor.getInt(_cursorIndexOfResolutionType);
					}
					// RESOLUTION_TYPE fills port, and CONTROL_TYPE above fills resolutionType, the
					// same pairing the adapters use when writing.
					if (_cursor.isNull(_cursorIndexOfPort)) {
						_result.port = null;
					} else {
						_result.port = _cursor.getInt(_cursorIndexOfPort);
					}
					if (_cursor.isNull(_cursorIndexOfInputWidth)) {
						_result.inputWidth = null;
					} else {
						_result.inputWidth = _cursor.getInt(_cursorIndexOfInputWidth);
					}
					if (_cursor.isNull(_cursorIndexOfInputHeight)) {
						_result.inputHeight = null;
					} else {
						_result.inputHeight = _cursor.getInt(_cursorIndexOfInputHeight);
					}
				} else {
					_result = null;
				}
				return _result;
			} finally {
				_cursor.close();
			}
		}

		/**
		 * Called only when this object is finalized, so the timing of release() is left to the
		 * collector.
		 */
		@Override
		public void finalize() {
			statement.release();
		}
	}
