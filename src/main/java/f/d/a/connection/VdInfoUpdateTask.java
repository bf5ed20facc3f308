package f.d.a.connection;

import app.connection.dao.VdInfoDaoImpl;
import app.connection.model.VdInfoBean;

public final class VdInfoUpdateTask implements Runnable {
    public final ConnectionRepository repository;
    public final VdInfoBean entity;

    @Override
    public void run() {
        VdInfoDaoImpl dao = (VdInfoDaoImpl) repository.vdInfoDao;
        dao.database.assertNotSuspendingTransaction();
        // update within a transaction
        dao.database.beginTransaction();
        // setTransactionSuccessful() follows only an update that returns normally; the call in finally runs on every
        // path, including when the update throws.
        try {
            dao.updateAdapter.handle(entity);
            dao.database.setTransactionSuccessful();
        } finally {
            dao.database.endTransaction();
        }
    }

    public VdInfoUpdateTask(ConnectionRepository repository, VdInfoBean entity) {
        this.repository = repository;
        this.entity = entity;
    }
}
