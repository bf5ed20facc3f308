package f.d.a.connection;

import app.connection.dao.VdInfoDaoImpl;
import app.connection.model.VdInfoBean;

import java.util.concurrent.Callable;

/**
 * Each call inserts one VdInfoBean and returns the value from the insert unchanged.
 */
public final class VdInfoInsertTask implements Callable<Long> {

    public final ConnectionRepository repository;
    public final VdInfoBean entity;

    @Override
    public Long call() {
        VdInfoDaoImpl dao = (VdInfoDaoImpl) repository.vdInfoDao;
        dao.database.assertNotSuspendingTransaction();
        // insert within a transaction
        dao.database.beginTransaction();
        long id;
        // setTransactionSuccessful() runs only if the insert returns normally; the call in finally runs on every path,
        // including when the insert throws.
        try {
            id = dao.insertionAdapter.insertAndReturnId(entity);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
        return id;
    }

    public VdInfoInsertTask(ConnectionRepository repository, VdInfoBean entity) {
        this.repository = repository;
        this.entity = entity;
    }
}
