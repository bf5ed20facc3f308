package app.connection.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import e.u.j_2;

import f.d.a.connection.ConnectionRepository;

import app.connection.dao.VdInfoDaoImpl;
import app.connection.dao.VdInfoQueryCallable;
import app.connection.model.VdInfoBean;

import java.util.Objects;

/**
 * Looks up the VD_INFO row for one VM.
 */
public class VdInfoViewModel extends e.q.a {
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
        // The cast assumes bindingDao is a VdInfoDaoImpl, or ClassCastException is thrown.
        VdInfoDaoImpl dao = (VdInfoDaoImpl) this.repository.bindingDao;
        Objects.requireNonNull(dao);
        j_2 query = j_2.k("SELECT * FROM VD_INFO WHERE VM_ID = ?", 1);
        if (vmId == null) {
            query.r(1);
        } else {
            query.B(1, vmId);
        }
        // The LiveData value is null when no VD_INFO row has this VM_ID.
        return dao.database.e_3.b(new String[]{"VD_INFO"}, false, new VdInfoQueryCallable(dao, query));
    }
}
