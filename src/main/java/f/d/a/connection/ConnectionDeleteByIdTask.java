/*
 * Deletes one CONNECTION_BEAN row by id inside its own transaction, using the shared delete
 * statement from ConnectionDaoImpl.
 */
package f.d.a.connection;

import app.connection.dao.ConnectionDao;
import app.connection.dao.ConnectionDaoImpl;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ConnectionDeleteByIdTask implements Runnable {

  public final ConnectionRepository repository;
  public final Long connectionId;

  @Override
  public void run() {
    ConnectionDao connectionDao = repository.connectionDao;
    // Unboxing throws NullPointerException for a null id before any database work starts.
    long id = connectionId;
    ConnectionDaoImpl dao = (ConnectionDaoImpl) connectionDao;
    // This Room check throws if the current thread is inside a suspending transaction.
    dao.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement stmt = dao.deleteStatement.acquire();
    stmt.bindLong(1, id);
    // delete within a transaction
    dao.database.beginTransaction();
    try {
      // An id with no matching row deletes nothing and is not an error, and the transaction still
      // commits.
      stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
    } finally {
      dao.database.endTransaction();
      SharedSQLiteStatement statement = dao.deleteStatement;
      // hand the shared statement back for reuse
      statement.release(stmt);
    }
  }

  public ConnectionDeleteByIdTask(ConnectionRepository repository, Long connectionId) {
    this.repository = repository;
    this.connectionId = connectionId;
  }
}
