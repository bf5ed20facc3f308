package f.d.a.connection;

import app.connection.dao.ConnectionDaoImpl;
import app.core.data.connection.model.ConnectionBean;

public final class ConnectionUpdateTask implements Runnable {
    public final ConnectionRepository repository;
    public final ConnectionBean entity;

    @Override
    public void run() {
        ConnectionDaoImpl dao = (ConnectionDaoImpl) repository.connectionDao;
        dao.database.b();
        // update within a transaction
        dao.database.c();
        // j() is reached only when the update returns normally; the call in finally runs on every
        // path, so a thrown update still reaches it.
        try {
            dao.updateAdapter.f(entity);
            dao.database.j();
        } finally {
            dao.database.f();
        }
    }

    public ConnectionUpdateTask(ConnectionRepository repository, ConnectionBean entity) {
        this.repository = repository;
        this.entity = entity;
    }
}
