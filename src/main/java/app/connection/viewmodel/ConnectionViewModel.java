/*
 * Exposes connection rows to the UI as LiveData and saves edits in the background. Every view
 * model shares one ConnectionRepository held in a static field, which the first one built creates.
 * Reads cast the repository's DAO to ConnectionDaoImpl and bind a query. Room's invalidation
 * tracker then reruns that query whenever CONNECTION_BEAN changes.
 */
package app.connection.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.room.RoomSQLiteQuery;

import app.connection.model.ConnectionBean;
import f.d.a.connection.ConnectionRepository;
import f.d.a.connection.ConnectionUpdateTask;

import app.connection.dao.ConnectionDao;
import app.connection.dao.ConnectionDaoImpl;
import app.connection.dao.ConnectionFirstQuery;
import app.connection.dao.ConnectionListQuery;

import java.util.List;
import java.util.Objects;

public class ConnectionViewModel extends AndroidViewModel {
    public LiveData<List<ConnectionBean>> connections;
    public ConnectionRepository repository;

    public ConnectionViewModel(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        // The application context is passed, so the shared repository keeps no reference to a
        // particular activity.
        if (ConnectionRepository.instance == null) {
            ConnectionRepository.instance = new ConnectionRepository(applicationContext);
        }
        this.repository = ConnectionRepository.instance;
    }

    public LiveData<ConnectionBean> getConnection(Long id) {
        ConnectionDao connectionDao = this.repository.connectionDao;
        // Unboxing throws NullPointerException when id is null, before any query is built.
        long longValue = id;
        ConnectionDaoImpl dao = (ConnectionDaoImpl) connectionDao;
        Objects.requireNonNull(dao);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CONNECTION_BEAN WHERE _id = ?", 1);
        query.bindLong(1, longValue);
        // Passing false runs the callable outside a transaction. Observers get a fresh result
        // after each write to CONNECTION_BEAN.
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"CONNECTION_BEAN"}, false, new ConnectionFirstQuery(dao, query));
    }

    public LiveData<List<ConnectionBean>> getConnections() {
        ConnectionDaoImpl dao = (ConnectionDaoImpl) this.repository.connectionDao;
        Objects.requireNonNull(dao);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CONNECTION_BEAN", 0);
        LiveData<List<ConnectionBean>> connectionListLiveData = dao.database.getInvalidationTracker().createLiveData(new String[]{"CONNECTION_BEAN"}, false, new ConnectionListQuery(dao, query));
        // The list LiveData is also stored in connections, so each call replaces the stored
        // reference.
        this.connections = connectionListLiveData;
        return connectionListLiveData;
    }

    public void saveConnection(ConnectionBean connection) {
        ConnectionRepository connectionRepository = this.repository;
        Objects.requireNonNull(connectionRepository);
        // The write runs on the repository's static executor, so this returns before the row is
        // saved. Observers of the LiveData above see the change once it lands.
        ConnectionRepository.executor.execute(new ConnectionUpdateTask(connectionRepository, connection));
    }
}
