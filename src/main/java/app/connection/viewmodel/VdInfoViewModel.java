/*
 * Gives the UI a live VD_INFO row for one VM_ID and shares the same lazily created
 * ConnectionRepository as ConnectionViewModel. The query is bound once and wrapped in
 * VdInfoQueryCallable, which Room reruns whenever VD_INFO changes.
 */
package app.connection.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.room.RoomSQLiteQuery;

import f.d.a.connection.ConnectionRepository;

import app.connection.dao.VdInfoDaoImpl;
import app.connection.dao.VdInfoQueryCallable;
import app.connection.model.VdInfoBean;

import java.util.Objects;

public class VdInfoViewModel extends AndroidViewModel {
    public ConnectionRepository repository;

    public VdInfoViewModel(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        if (ConnectionRepository.instance == null) {
            ConnectionRepository.instance = new ConnectionRepository(applicationContext);
        }
        this.repository = ConnectionRepository.instance;
    }

    public LiveData<VdInfoBean> getVdInfoByVmId(String vmId) {
        // The cast assumes vdInfoDao is a VdInfoDaoImpl, or ClassCastException is thrown.
        VdInfoDaoImpl dao = (VdInfoDaoImpl) this.repository.vdInfoDao;
        Objects.requireNonNull(dao);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM VD_INFO WHERE VM_ID = ?", 1);
        // A null vmId is bound as NULL. Since VM_ID = NULL matches no row in SQL, the LiveData
        // then yields null.
        if (vmId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, vmId);
        }
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"VD_INFO"}, false, new VdInfoQueryCallable(dao, query));
    }
}
