package f.d.a.connection;

import app.connection.dao.ConnectionDaoImpl;
import app.connection.model.ConnectionBean;

public final class ConnectionUpdateTask implements Runnable {
    public final ConnectionRepository repository;
    public final ConnectionBean entity;

    @Override
    public void run() {
        ConnectionDaoImpl dao = (ConnectionDaoImpl) repository.connectionDao;
        dao.database.assertNotSuspendingTransaction();
        // update within a transaction
        dao.database.beginTransaction();
        // setTransactionSuccessful() is reached only when the update returns normally; the call in finally runs on every
        // path, so a thrown update still reaches it.
        try {
            dao.updateAdapter.handle(entity);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
    }

    public ConnectionUpdateTask(ConnectionRepository repository, ConnectionBean entity) {
        this.repository = repository;
        this.entity = entity;
    }
}
