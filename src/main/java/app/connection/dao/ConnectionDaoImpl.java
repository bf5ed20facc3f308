package app.connection.dao;

import app.core.data.connection.model.ConnectionBean;

import e.u.b;
import e.u.c_2;
import e.u.h_2;
import e.u.m_2;
import e.w.a.f.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unchecked")
public final class ConnectionDaoImpl implements ConnectionDao {
	public final h_2 database;
	public final c_2<ConnectionBean> insertionAdapter;
	public final b<ConnectionBean> updateAdapter;
	public final m_2 deleteStatement;

    public ConnectionDaoImpl(h_2 database) {
	    this.database = database;
	    this.insertionAdapter = new c_2(database) {
		    // INSERT OR REPLACE: a row whose _id already exists is replaced instead of raising a
		    // conflict, so inserting an edited bean overwrites it.
		    @Override
		    public String c() {
// save new data
			    return "INSERT OR REPLACE INTO `CONNECTION_BEAN` (`_id`,`SERVER_TYPE`,`GROUP_NAME`,`USERID`,`PASSWORD`,`SERVER_NAME`,`SERVER_DESCRIPTION`,`SERVER_IP`,`SERVER_PORT`,`USE_SSL`,`USE_AGS`,`SAVE_USERID`,`AUTO_LOGIN`,`CONTROL_TYPE`,`RESOLUTION_TYPE`,`INPUT_WIDTH`,`INPUT_HEIGHT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		    }

		    // Placeholders are 1-based and follow the column list. Field names differ from column
		    // names (controlType goes to SERVER_TYPE, port to RESOLUTION_TYPE), and both query
		    // classes read the columns back with the same pairing.
		    @Override
		    public void e(f_2 stmt, Object value) {
			    ConnectionBean entity = (ConnectionBean) value;

			    // A null id binds NULL; every nullable field below follows the same pattern.
			    if (entity.id == null) {
				    stmt.e.bindNull(1);
			    } else {
				    stmt.e.bindLong(1, entity.id);
			    }

			    if (entity.controlType == null) {
				    stmt.e.bindNull(2);
			    } else {
				    stmt.e.bindLong(2, entity.controlType);
			    }

			    if (entity.vmId == null) {
				    stmt.e.bindNull(3);
			    } else {
				    stmt.e.bindString(3, entity.vmId);
			    }

			    if (entity.host == null) {
				    stmt.e.bindNull(4);
			    } else {
				    stmt.e.bindString(4, entity.host);
			    }

			    if (entity.user == null) {
				    stmt.e.bindNull(5);
			    } else {
				    stmt.e.bindString(5, entity.user);
			    }

			    if (entity.password == null) {
				    stmt.e.bindNull(6);
			    } else {
				    stmt.e.bindString(6, entity.password);
			    }

			    if (entity.path == null) {
				    stmt.e.bindNull(7);
		    } else {
				    stmt.e.bindString(7, entity.path);
			    }

			    if (entity.name == null) {
				    stmt.e.bindNull(8);
				} else {
				    stmt.e.bindString(8, entity.name);
			    }

			    if (entity.quality == null) {
				    stmt.e.bindNull(9);
				} else {
				    stmt.e.bindLong(9, entity.quality);
			    }

			    // Booleans are stored as integers: true binds 1, false binds 0, and null binds
			    // NULL.
			    Integer _tmp = null;
			    if (entity.audioEnabled == null) {
				    _tmp = null;
			    } else {
				    _tmp = entity.audioEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.e.bindNull(10);
				    } else {
				    stmt.e.bindLong(10, _tmp);
			    }

			    // _tmp is reused for three flags; both branches reassign it, so no earlier value
			    // carries into the next binding.
			    if (entity.videoEnabled == null) {
				    _tmp = null;
			    } else {
				    _tmp = entity.videoEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.e.bindNull(11);
			    } else {
				    stmt.e.bindLong(11, _tmp);
			    }

			    if (entity.secure == null) {
				    _tmp = null;
			    } else {
				    _tmp = entity.secure ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.e.bindNull(12);
			    } else {
				    stmt.e.bindLong(12, _tmp);
			    }

			    Integer _tmp_3 = null;
			    if (entity.autoConnect == null) {
				    _tmp_3 = null;
				} else {
				    _tmp_3 = entity.autoConnect ? 1 : 0;
			    }

			    if (_tmp_3 == null) {
				    stmt.e.bindNull(13);
			    } else {
				    stmt.e.bindLong(13, _tmp_3);
			    }

			    if (entity.resolutionType == null) {
				    stmt.e.bindNull(14);
			    } else {
				    stmt.e.bindLong(14, entity.resolutionType);
			    }

			    if (entity.port == null) {
				    stmt.e.bindNull(15);
			    } else {
				    stmt.e.bindLong(15, entity.port);
			    }

			    if (entity.inputWidth == null) {
				    stmt.e.bindNull(16);
			    } else {
				    stmt.e.bindLong(16, entity.inputWidth);
			    }

			    if (entity.inputHeight == null) {
				    stmt.e.bindNull(17);
			    } else {
				    stmt.e.bindLong(17, entity.inputHeight);
			    }
		    }
	    };
	    this.updateAdapter = new b(database) {
		    // UPDATE OR REPLACE: if the new values cause a uniqueness conflict with another row,
		    // that row is removed instead of the update failing.
		    @Override
		    public String c() {
// update data
			    return "UPDATE OR REPLACE `CONNECTION_BEAN` SET `_id` = ?,`SERVER_TYPE` = ?,`GROUP_NAME` = ?,`USERID` = ?,`PASSWORD` = ?,`SERVER_NAME` = ?,`SERVER_DESCRIPTION` = ?,`SERVER_IP` = ?,`SERVER_PORT` = ?,`USE_SSL` = ?,`USE_AGS` = ?,`SAVE_USERID` = ?,`AUTO_LOGIN` = ?,`CONTROL_TYPE` = ?,`RESOLUTION_TYPE` = ?,`INPUT_WIDTH` = ?,`INPUT_HEIGHT` = ? WHERE `_id` = ?";
		    }

		    // Binds the same 17 values as the insert adapter, in the same order, then binds the id
		    // again as parameter 18 for the WHERE clause.
		    @Override
		    public void e(f_2 stmt, Object value) {
			    ConnectionBean entity = (ConnectionBean) value;

			    if (entity.id == null) {
				    stmt.e.bindNull(1);
				} else {
				    stmt.e.bindLong(1, entity.id);
			    }

			    if (entity.controlType == null) {
				    stmt.e.bindNull(2);
			    } else {
				    stmt.e.bindLong(2, entity.controlType);
			    }

			    if (entity.vmId == null) {
				    stmt.e.bindNull(3);
			    } else {
				    stmt.e.bindString(3, entity.vmId);
			    }

			    if (entity.host == null) {
				    stmt.e.bindNull(4);
			    } else {
				    stmt.e.bindString(4, entity.host);
			    }

			    if (entity.user == null) {
				    stmt.e.bindNull(5);
			    } else {
				    stmt.e.bindString(5, entity.user);
			    }

			    if (entity.password == null) {
				    stmt.e.bindNull(6);
			    } else {
				    stmt.e.bindString(6, entity.password);
			    }

			    if (entity.path == null) {
				    stmt.e.bindNull(7);
					} else {
				    stmt.e.bindString(7, entity.path);
			    }

			    if (entity.name == null) {
				    stmt.e.bindNull(8);
					} else {
				    stmt.e.bindString(8, entity.name);
			    }

			    if (entity.quality == null) {
				    stmt.e.bindNull(9);
					} else {
				    stmt.e.bindLong(9, entity.quality);
			    }

			    Integer _tmp = null;
			    if (entity.audioEnabled == null) {
				    _tmp = null;
				} else {
				    _tmp = entity.audioEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.e.bindNull(10);
			    } else {
				    stmt.e.bindLong(10, _tmp);
			    }

			    if (entity.videoEnabled == null) {
				    _tmp = null;
				} else {
				    _tmp = entity.videoEnabled ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.e.bindNull(11);
			    } else {
				    stmt.e.bindLong(11, _tmp);
			    }

			    if (entity.secure == null) {
				    _tmp = null;
				} else {
				    _tmp = entity.secure ? 1 : 0;
			    }

			    if (_tmp == null) {
				    stmt.e.bindNull(12);
				} else {
				    stmt.e.bindLong(12, _tmp);
			    }

			    Integer _tmp_3 = null;
			    if (entity.autoConnect == null) {
				    _tmp_3 = null;
				} else {
				    _tmp_3 = entity.autoConnect ? 1 : 0;
			    }

			    if (_tmp_3 == null) {
				    stmt.e.bindNull(13);
			    } else {
				    stmt.e.bindLong(13, _tmp_3);
			    }

			    if (entity.resolutionType == null) {
				    stmt.e.bindNull(14);
				} else {
				    stmt.e.bindLong(14, entity.resolutionType);
			    }

			    if (entity.port == null) {
				    stmt.e.bindNull(15);
			    } else {
				    stmt.e.bindLong(15, entity.port);
			    }

			    if (entity.inputWidth == null) {
				    stmt.e.bindNull(16);
				} else {
				    stmt.e.bindLong(16, entity.inputWidth);
			    }

			    if (entity.inputHeight == null) {
				    stmt.e.bindNull(17);
				} else {
				    stmt.e.bindLong(17, entity.inputHeight);
			    }

			    // Parameter 18 selects the row. With a null id the WHERE clause compares against
			    // NULL, which matches no row, so nothing is updated.
			    if (entity.id == null) {
				    stmt.e.bindNull(18);
			    } else {
				    stmt.e.bindLong(18, entity.id);
			    }
		    }
	    };
	    this.deleteStatement = new m_2(database) {
		    // Has one placeholder, which ConnectionDeleteByIdTask binds with the connection id; an
		    // id with no matching row deletes nothing.
		    @Override
		    public String c() {
// delete data
			    return "DELETE FROM CONNECTION_BEAN WHERE _id = ?";
		    }
	    };
	    new AtomicBoolean(false);

    }
}
