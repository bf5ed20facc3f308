package f.d.a.connection;

import app.connection.dao.ConnectionDaoImpl;
import app.connection.model.ConnectionBean;

import java.util.concurrent.Callable;

public final class ConnectionInsertTask implements Callable<Long> {

    public final ConnectionRepository repository;
    public final ConnectionBean entity;

    @Override
    public Long call() {
        ConnectionDaoImpl dao = (ConnectionDaoImpl) repository.connectionDao;
        dao.database.assertNotSuspendingTransaction();
        // insert within a transaction
        dao.database.beginTransaction();
        long id;
        // setTransactionSuccessful() runs only when the insert returns; the call in finally runs either way, and the id
        // is returned only after that call completes.
        try {
            id = dao.insertionAdapter.insertAndReturnId(entity);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        return id;
    }

    public ConnectionInsertTask(ConnectionRepository repository, ConnectionBean entity) {
        this.repository = repository;
        this.entity = entity;
    }
}
