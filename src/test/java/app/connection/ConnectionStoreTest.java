/*
 * Stores and reads saved servers and per-VM settings in a Room database file, going through the
 * view models and tasks the screens use. Writes go through ConnectionRepository.executor, and
 * reads are taken from LiveData with await, which pumps the main looper until a value passes a
 * check. After each test the database and repository singletons are closed and cleared and the
 * file is deleted, so every test opens a fresh database. The last test writes an old-layout file
 * by hand to check how it opens.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import app.connection.model.ConnectionBean;
import app.connection.model.VdInfoBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.connection.viewmodel.VdInfoViewModel;
import com.ralbenia.elcloud.data.LinkerDatabase;
import f.d.a.connection.VdInfoInsertTask;
import f.d.a.connection.VdInfoUpdateTask;
import f.d.a.connection.ConnectionDeleteByIdTask;
import f.d.a.connection.ConnectionInsertTask;
import f.d.a.connection.ConnectionRepository;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved servers and per-VM settings, through the view models and tasks the screens use. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        // The database is closed before its file is deleted, and both singletons are cleared so
        // the next test builds new ones instead of using a DAO bound to the deleted file.
        if (LinkerDatabase.instance != null) LinkerDatabase.instance.close();
        LinkerDatabase.instance = null;
        ConnectionRepository.instance = null;
        app.deleteDatabase("clouder.db");
    }

    /** Observes the LiveData until its value passes the check (Room queries on its own threads). */
    static <T> T await(LiveData<T> data, Predicate<T> check) throws InterruptedException {
        AtomicReference<T> seen = new AtomicReference<>();
        // The flag is separate from the value because null is itself an expected value, as when a
        // row is missing or deleted, so a null seen value cannot tell that nothing was delivered.
        boolean[] delivered = {false};
        data.observeForever(v -> { seen.set(v); delivered[0] = true; });
        // At most 500 rounds with a 10 ms sleep each, about 5 seconds, before failing with the
        // last value seen.
        for (int i = 0; i < 500; i++) {
            // Idling the main looper runs the posted work that hands Room's background query
            // results to the observer.
            shadowOf(Looper.getMainLooper()).idle();
            if (delivered[0] && check.test(seen.get())) return seen.get();
            Thread.sleep(10);
        }
        throw new AssertionError("LiveData never reached the expected value, last: " + seen.get());
    }

    static ConnectionBean server(String ip, String serverName) {
        ConnectionBean bean = new ConnectionBean();
        bean.controlType = 1;   // SERVER_TYPE
        bean.host = "alice";    // USERID
        bean.user = "secret";   // PASSWORD
        bean.password = serverName; // SERVER_NAME
        bean.name = ip;         // SERVER_IP
        bean.quality = 8080;    // SERVER_PORT
        return bean;
    }

    @Test
    public void serverRowIsInsertedListedLoadedUpdatedAndDeleted() throws Exception {
        ConnectionViewModel model = new ConnectionViewModel(app);
        LiveData<List<ConnectionBean>> list = model.getConnections();
        await(list, List::isEmpty);

        // get() waits for the insert to finish and returns the new row's id, which the later load
        // and delete use.
        long id = ConnectionRepository.executor.submit(
                new ConnectionInsertTask(model.repository, server("127.0.0.1", "office"))).get();
        List<ConnectionBean> rows = await(list, l -> l.size() == 1);
        assertEquals("127.0.0.1", rows.get(0).name);
        assertEquals(Integer.valueOf(8080), rows.get(0).quality);

        LiveData<ConnectionBean> one = model.getConnection(id);
        ConnectionBean loaded = await(one, b -> b != null);
        assertEquals("office", loaded.password);
        loaded.password = "home";
        loaded.autoConnect = true;
        // Saving updates the same row, and the single-row LiveData emits again with the new name
        // and auto-connect flag.
        model.saveConnection(loaded);
        ConnectionBean updated = await(one, b -> "home".equals(b.password));
        assertEquals(Boolean.TRUE, updated.autoConnect);

        ConnectionRepository.executor.submit(new ConnectionDeleteByIdTask(model.repository, id)).get();
        await(list, List::isEmpty);
        // Deleting the row makes the list empty and the single-row LiveData emit null.
        assertNull(await(one, b -> b == null));
    }

    @Test
    public void vdInfoRowIsInsertedWhenMissingReadAndUpdated() throws Exception {
        VdInfoViewModel model = new VdInfoViewModel(app);
        LiveData<VdInfoBean> info = model.getVdInfoByVmId("vm-1");
        // Before any insert the query for vm-1 delivers null.
        await(info, v -> v == null);

        VdInfoBean bean = new VdInfoBean();
        bean.vmId = "vm-1";
        bean.vmName = "Desktop 1";
        bean.id = ConnectionRepository.executor.submit(new VdInfoInsertTask(model.repository, bean)).get();
        VdInfoBean read = await(info, v -> v != null);
        // The bean never set a resolution type, yet 101 is read back, so a default is applied when
        // the row is inserted.
        assertEquals(Integer.valueOf(101), read.getResolutionType());

        read.controlType = 0;
        read.resolutionType = 102;
        read.inputWidth = 1280;
        read.inputHeight = 720;
        // execute returns no Future, so completion is seen by waiting until the read row has an
        // input width.
        ConnectionRepository.executor.execute(new VdInfoUpdateTask(model.repository, read));
        VdInfoBean updated = await(info, v -> v.inputWidth != null);
        assertEquals(Integer.valueOf(0), updated.getControlType());
        assertEquals(Integer.valueOf(102), updated.getResolutionType());
        assertEquals(Integer.valueOf(720), updated.inputHeight);
    }

    @Test
    public void version27DatabaseOpensAt28WithItsServers() throws Exception {
        // Writes a version-27 file by hand in the old table layout, to be opened by the database
        // at version 28.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("clouder.db"), null);
        old.execSQL("CREATE TABLE CONNECTION_BEAN (_id INTEGER PRIMARY KEY, CONNECTTYPE INTEGER, ENTERPRISE_NAME TEXT,"
                + " USERID TEXT, PASSWORD TEXT, NAME TEXT, SERVER_NAME TEXT, SERVERPORT INTEGER,"
                + " SSL_ACTIVE_YN INTEGER, USE_AGS INTEGER)");
        // The asserts below trace the column mapping: CONNECTTYPE 102 becomes controlType 1 and
        // 101 becomes 0, ENTERPRISE_NAME becomes vmId, NAME becomes password, SERVER_NAME becomes
        // name, SERVERPORT becomes quality, and SSL_ACTIVE_YN and USE_AGS become audioEnabled and
        // videoEnabled.
        old.execSQL("INSERT INTO CONNECTION_BEAN VALUES (5, 102, 'Sales', 'bob', 'pw', 'Office', '10.0.0.9', 443, 1, 0)");
        old.execSQL("INSERT INTO CONNECTION_BEAN VALUES (6, 101, NULL, 'eve', 'pw2', 'Apps', 'apps.local', 80, 0, 1)");
        // Creates MAIN_SETTINGS only so that its removal on opening can be checked at the end.
        old.execSQL("CREATE TABLE MAIN_SETTINGS (_id INTEGER PRIMARY KEY, SKIN INTEGER)");
        old.setVersion(27);
        old.close();

        List<ConnectionBean> rows = await(new ConnectionViewModel(app).getConnections(), l -> l.size() == 2);

        // Row order is not assumed; the Office row is the only one whose ENTERPRISE_NAME was set,
        // so a non-null vmId picks it out.
        ConnectionBean office = rows.get(0).vmId != null ? rows.get(0) : rows.get(1);
        ConnectionBean apps = office == rows.get(0) ? rows.get(1) : rows.get(0);
        assertEquals(Integer.valueOf(1), office.controlType);   // DSTATION
        assertEquals("Sales", office.vmId);
        assertEquals("Office", office.password);
        assertEquals("10.0.0.9", office.name);
        assertEquals(Integer.valueOf(443), office.quality);
        assertEquals(Boolean.TRUE, office.audioEnabled);
        assertEquals(Integer.valueOf(0), apps.controlType);     // ASTATION
        assertEquals(Boolean.TRUE, apps.videoEnabled);
        // No match in sqlite_master means the MAIN_SETTINGS table no longer exists after the
        // database was opened.
        try (android.database.Cursor c = LinkerDatabase.instance.query(
                "SELECT name FROM sqlite_master WHERE name = ?", new Object[] {"MAIN_SETTINGS"})) {
            assertEquals(0, c.getCount());
        }
    }
}
