package f.d.a.connection;

import app.connection.dao.ConnectionDao;
import app.connection.dao.ConnectionDaoImpl;

import e.u.m_2;
import e.w.a.f.f_2;

public final class ConnectionDeleteByIdTask implements Runnable {

  public final ConnectionRepository repository;
  public final Long connectionId;

  @Override
  public void run() {
    ConnectionDao connectionDao = repository.connectionDao;
    // Unboxing here means a null connectionId throws NullPointerException before any database
    // call.
    long id = connectionId;
    ConnectionDaoImpl dao = (ConnectionDaoImpl) connectionDao;
    dao.database.b();
    // The id fills placeholder 1, the only one in the delete SQL, and is bound before the try
    // block.
    f_2 stmt = dao.deleteStatement.a();
    stmt.e.bindLong(1, id);
    // delete within a transaction
    dao.database.c();
    try {
      stmt.b();
      dao.database.j();
    } finally {
      dao.database.f();
      m_2 statement = dao.deleteStatement;
      // hand the shared statement back for reuse
      if (stmt == statement.c) {
        statement.a.set(false);
      }
    }
  }

  public ConnectionDeleteByIdTask(ConnectionRepository repository, Long connectionId) {
    this.repository = repository;
    this.connectionId = connectionId;
  }
}
