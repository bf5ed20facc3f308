package app.connection.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import e.u.j_2;

import app.vdi.client.connection.ConnectionEntity;
import f.d.a.connection.ConnectionRepository;
import f.d.a.connection.ConnectionUpdateTask;

import app.connection.dao.ConnectionDao;
import app.connection.dao.ConnectionDaoImpl;
import app.connection.dao.ConnectionFirstQuery;
import app.connection.dao.ConnectionListQuery;

import java.util.List;
import java.util.Objects;

/**
 * Exposes saved connections as LiveData and saves them on the repository's executor.
 */
public class ConnectionViewModel extends e.q.a {
    public LiveData<List<ConnectionEntity>> connections;
    public ConnectionRepository repository;

    public ConnectionViewModel(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        // The shared repository is built from the application context, so it keeps no Activity
        // alive.
        if (ConnectionRepository.instance == null) {
            ConnectionRepository.instance = new ConnectionRepository(applicationContext);
        }
        this.repository = ConnectionRepository.instance;
    }

    /**
     * id must be non-null. Unboxing it on the next line throws NullPointerException for null.
     */
    public LiveData<ConnectionEntity> getConnection(Long id) {
        ConnectionDao connectionDao = this.repository.connectionDao;
        long longValue = id;
        // The cast assumes the repository holds a ConnectionDaoImpl. Any other ConnectionDao
        // implementation throws ClassCastException.
        ConnectionDaoImpl dao = (ConnectionDaoImpl) connectionDao;
        Objects.requireNonNull(dao);
        j_2 query = j_2.k("SELECT * FROM CONNECTION_BEAN WHERE _id = ?", 1);
        query.o(1, longValue);
        return dao.database.e_3.b(new String[]{"CONNECTION_BEAN"}, false, new ConnectionFirstQuery(dao, query));
    }

    public LiveData<List<ConnectionEntity>> getConnections() {
        ConnectionDaoImpl dao = (ConnectionDaoImpl) this.repository.connectionDao;
        Objects.requireNonNull(dao);
        j_2 query = j_2.k("SELECT * FROM CONNECTION_BEAN", 0);
        LiveData<List<ConnectionEntity>> connectionListLiveData = dao.database.e_3.b(new String[]{"CONNECTION_BEAN"}, false, new ConnectionListQuery(dao, query));
        // Each call replaces the LiveData kept in connections.
        this.connections = connectionListLiveData;
        return connectionListLiveData;
    }

    public void saveConnection(ConnectionEntity connection) {
        ConnectionRepository connectionRepository = this.repository;
        Objects.requireNonNull(connectionRepository);
        // The save runs on the repository executor, not on the caller's thread.
        ConnectionRepository.executor.execute(new ConnectionUpdateTask(connectionRepository, connection));
    }
}
