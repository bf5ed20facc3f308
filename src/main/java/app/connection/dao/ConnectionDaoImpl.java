/*
 * Builds the three SQL statements that write connection rows to the CONNECTION_BEAN table, and
 * keeps them with the database in public fields for other classes to use. The insertion and update
 * adapters bind the same 17 bean fields to the same 17 columns by position. ConnectionFirstQuery
 * and ConnectionListQuery read each column back into that same field, so this pairing must change
 * in all four places together. The insert, update and delete tasks open their own transactions
 * around these statements; the constructor here starts none.
 */
package app.connection.dao;

import app.connection.model.ConnectionBean;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unchecked")
public final class ConnectionDaoImpl implements ConnectionDao {
	/**
	 * The tasks use this for transaction control and both query classes use it for DBUtil.query;
	 * it is the database the adapters below are built on.
	 */
	public final RoomDatabase database;
	/**
	 * ConnectionInsertTask calls insertAndReturnId on this and returns the new row id.
	 */
	public final EntityInsertionAdapter<ConnectionBean> insertionAdapter;
	/**
	 * ConnectionUpdateTask calls handle on this; the bean's own id chooses the row to change.
	 */
	public final EntityDeletionOrUpdateAdapter<ConnectionBean> updateAdapter;
	/**
	 * Callers acquire this statement, bind the id at index 1 and release it after use, as
	 * ConnectionDeleteByIdTask does.
	 */
	public final SharedSQLiteStatement deleteStatement;

    public ConnectionDaoImpl(RoomDatabase database) {
	    this.database = database;
	    // OR REPLACE makes SQLite delete any row that conflicts on a uniqueness constraint and
	    // store the new one, instead of failing the insert.
	    this.insertionAdapter = new EntityInsertionAdapter(database) {
		    @Override
		    public String createQuery() {
// save new data
			    return "INSERT OR REPLACE INTO `CONNECTION_BEAN` (`_id`,`SERVER_TYPE`,`GROUP_NAME`,`USERID`,`PASSWORD`,`SERVER_NAME`,`SERVER_DESCRIPTION`,`SERVER_IP`,`SERVER_PORT`,`USE_SSL`,`USE_AGS`,`SAVE_USERID`,`AUTO_LOGIN`,`CONTROL_TYPE`,`RESOLUTION_TYPE`,`INPUT_WIDTH`,`INPUT_HEIGHT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		    }

		    // Binds the bean to placeholders 1 to 17 in column-list order, for example index 2
		    // (SERVER_TYPE) gets controlType and index 8 (SERVER_IP) gets name. A null field is
		    // bound as SQL NULL rather than skipped, so every placeholder is set.
		    @Override
		    public void bind(SupportSQLiteStatement stmt, Object value) {
			    ConnectionBean entity = (ConnectionBean) value;

			    if (entity.id == null) {
				    stmt.bindNull(1);
			    } else {
				    stmt.bindLong(1, entity.id);
			    }

			    if (entity.controlType == null) {
				    stmt.bindNull(2);
			    } else {
				    stmt.bindLong(2, entity.controlType);
			    }

			    if (entity.vmId == null) {
				    stmt.bindNull(3);
			    } else {
				    stmt.bindString(3, entity.vmId);
			    }

			    if (entity.host == null) {
				    stmt.bindNull(4);
			    } else {
				    stmt.bindString(4, entity.host);
			    }

			    if (entity.user == null) {
				    stmt.bindNull(5);
			    } else {
				    stmt.bindString(5, entity.user);
			    }

			    if (entity.password == null) {
				    stmt.bindNull(6);
			    } else {
				    stmt.bindString(6, entity.password);
			    }

			    if (entity.path == null) {
				    stmt.bindNull(7);
		    } else {
				    stmt.bindString(7, entity.path);
			    }

			    if (entity.name == null) {
				    stmt.bindNull(8);
				} else {
				    stmt.bindString(8, entity.name);
			    }

			    if (entity.quality == null) {
				    stmt.bindNull(9);
				} else {
				    stmt.bindLong(9, entity.quality);
			    }

			    // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays
			    // NULL. _tmp is reused for the next two booleans and reassigned on both branches
			    // each time, so no earlier value carries over.
			    Integer _tmp = null;
			    if (entity.audioEnabled == null) {
				    _tmp = null;
			    } else {
				    _tmp = entity.audioEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.bindNull(10);
				    } else {
				    stmt.bindLong(10, _tmp);
			    }

			    if (entity.videoEnabled == null) {
				    _tmp = null;
			    } else {
				    _tmp = entity.videoEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.bindNull(11);
			    } else {
				    stmt.bindLong(11, _tmp);
			    }

			    if (entity.secure == null) {
				    _tmp = null;
			    } else {
				    _tmp = entity.secure ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.bindNull(12);
			    } else {
				    stmt.bindLong(12, _tmp);
			    }

			    // A separate holder for autoConnect, which follows the same true-1, false-0,
			    // null-NULL rule into AUTO_LOGIN.
			    Integer _tmp_3 = null;
			    if (entity.autoConnect == null) {
				    _tmp_3 = null;
				} else {
				    _tmp_3 = entity.autoConnect ? 1 : 0;
			    }

			    if (_tmp_3 == null) {
				    stmt.bindNull(13);
			    } else {
				    stmt.bindLong(13, _tmp_3);
			    }

			    // Index 14 is the CONTROL_TYPE column and index 15 is RESOLUTION_TYPE, so
			    // resolutionType and port are stored there, and the queries read them back from
			    // those same columns.
			    if (entity.resolutionType == null) {
				    stmt.bindNull(14);
			    } else {
				    stmt.bindLong(14, entity.resolutionType);
			    }

			    if (entity.port == null) {
				    stmt.bindNull(15);
			    } else {
				    stmt.bindLong(15, entity.port);
			    }

			    if (entity.inputWidth == null) {
				    stmt.bindNull(16);
			    } else {
				    stmt.bindLong(16, entity.inputWidth);
			    }

			    if (entity.inputHeight == null) {
				    stmt.bindNull(17);
			    } else {
				    stmt.bindLong(17, entity.inputHeight);
			    }
		    }
	    };
	    // UPDATE OR REPLACE rewrites every column of the row whose _id matches the eighteenth
	    // placeholder. If the new values collide with another row on a uniqueness constraint, that
	    // other row is deleted instead of the update failing.
	    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
		    @Override
		    public String createQuery() {
// update data
			    return "UPDATE OR REPLACE `CONNECTION_BEAN` SET `_id` = ?,`SERVER_TYPE` = ?,`GROUP_NAME` = ?,`USERID` = ?,`PASSWORD` = ?,`SERVER_NAME` = ?,`SERVER_DESCRIPTION` = ?,`SERVER_IP` = ?,`SERVER_PORT` = ?,`USE_SSL` = ?,`USE_AGS` = ?,`SAVE_USERID` = ?,`AUTO_LOGIN` = ?,`CONTROL_TYPE` = ?,`RESOLUTION_TYPE` = ?,`INPUT_WIDTH` = ?,`INPUT_HEIGHT` = ? WHERE `_id` = ?";
		    }

		    // Placeholders 1 to 17 receive the same fields in the same order as the insertion
		    // bind, so saving and updating the same bean write identical column values.
		    @Override
		    public void bind(SupportSQLiteStatement stmt, Object value) {
			    ConnectionBean entity = (ConnectionBean) value;

			    if (entity.id == null) {
				    stmt.bindNull(1);
				} else {
				    stmt.bindLong(1, entity.id);
			    }

			    if (entity.controlType == null) {
				    stmt.bindNull(2);
			    } else {
				    stmt.bindLong(2, entity.controlType);
			    }

			    if (entity.vmId == null) {
				    stmt.bindNull(3);
			    } else {
				    stmt.bindString(3, entity.vmId);
			    }

			    if (entity.host == null) {
				    stmt.bindNull(4);
			    } else {
				    stmt.bindString(4, entity.host);
			    }

			    if (entity.user == null) {
				    stmt.bindNull(5);
			    } else {
				    stmt.bindString(5, entity.user);
			    }

			    if (entity.password == null) {
				    stmt.bindNull(6);
			    } else {
				    stmt.bindString(6, entity.password);
			    }

			    if (entity.path == null) {
				    stmt.bindNull(7);
					} else {
				    stmt.bindString(7, entity.path);
			    }

			    if (entity.name == null) {
				    stmt.bindNull(8);
					} else {
				    stmt.bindString(8, entity.name);
			    }

			    if (entity.quality == null) {
				    stmt.bindNull(9);
					} else {
				    stmt.bindLong(9, entity.quality);
			    }

			    Integer _tmp = null;
			    if (entity.audioEnabled == null) {
				    _tmp = null;
				} else {
				    _tmp = entity.audioEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.bindNull(10);
			    } else {
				    stmt.bindLong(10, _tmp);
			    }

			    if (entity.videoEnabled == null) {
				    _tmp = null;
				} else {
				    _tmp = entity.videoEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.bindNull(11);
			    } else {
				    stmt.bindLong(11, _tmp);
			    }

			    if (entity.secure == null) {
				    _tmp = null;
				} else {
				    _tmp = entity.secure ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.bindNull(12);
				} else {
				    stmt.bindLong(12, _tmp);
			    }

			    Integer _tmp_3 = null;
			    if (entity.autoConnect == null) {
				    _tmp_3 = null;
				} else {
				    _tmp_3 = entity.autoConnect ? 1 : 0;
			    }

			    if (_tmp_3 == null) {
				    stmt.bindNull(13);
			    } else {
				    stmt.bindLong(13, _tmp_3);
			    }

			    if (entity.resolutionType == null) {
				    stmt.bindNull(14);
				} else {
				    stmt.bindLong(14, entity.resolutionType);
			    }

			    if (entity.port == null) {
				    stmt.bindNull(15);
			    } else {
				    stmt.bindLong(15, entity.port);
			    }

			    if (entity.inputWidth == null) {
				    stmt.bindNull(16);
				} else {
				    stmt.bindLong(16, entity.inputWidth);
			    }

			    if (entity.inputHeight == null) {
				    stmt.bindNull(17);
				} else {
				    stmt.bindLong(17, entity.inputHeight);
			    }

			    // The eighteenth placeholder is the WHERE key, so the bean's own id picks the row.
			    // A null id binds NULL, and because NULL = NULL is not true in SQL, no row is
			    // updated.
			    if (entity.id == null) {
				    stmt.bindNull(18);
			    } else {
				    stmt.bindLong(18, entity.id);
			    }
		    }
	    };
	    // The id is bound by the caller on each use, so this one statement serves every delete by
	    // _id.
	    this.deleteStatement = new SharedSQLiteStatement(database) {
		    @Override
		    public String createQuery() {
// delete data
			    return "DELETE FROM CONNECTION_BEAN WHERE _id = ?";
		    }
	    };
	    new AtomicBoolean(false);

    }
}
