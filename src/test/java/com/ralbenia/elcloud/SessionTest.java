package com.ralbenia.elcloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import app.Wait;
import broker.BrokerServer;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.main.ListModeFragment;
import com.ralbenia.rdplib.screen.SessionActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote session, from the main screen's connect, against the RDP and broker stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final Path LOG = Paths.get(System.getenv().getOrDefault("FREERDP_STUB_LOG", "target/freerdp-stub.log"));
    private BrokerServer broker;
    private MainActivity main;

    @Before
    public void startBroker() throws Exception {
        Screens.reset();
        Files.deleteIfExists(LOG);
        broker = new BrokerServer(new File("stubs/broker/broker-data.properties"));
        broker.start(0, 0);
        Wait.mainThreadReplies();
    }

    @After
    public void tearDown() {
        broker.stop();
        Screens.reset();
    }

    static List<String> log() {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : List.of();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void logged(String line) {
        Wait.until(() -> log().stream().anyMatch(l -> l.startsWith(line)));
    }

    SessionActivity connect() throws Exception {
        long id = Screens.saveServer("Office", broker.httpPort(), true, "alice", "alice123", false);
        main = Screens.launch(MainActivity.class, new Intent().putExtra("selectedServerDBID", id)
                .putExtra("selectedUserId", "alice").putExtra("selectedServerType", 1));
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        Screens.tap(main, R.id.listMode);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListModeFragment);
        ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listMode);
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.connected).performClick();
        SessionActivity session = Screens.launch(SessionActivity.class, Screens.next(main, SessionActivity.class));
        Wait.until(() -> session.sessionView != null && session.sessionView.sessionDrawable != null);
        return session;
    }

    @Test
    public void sessionConnectsAndDrawsTheFrame() throws Exception {
        SessionActivity session = connect();
        logged("connect ");
        assertNotNull(session.frameBitmap);
        assertTrue(session.frameBitmap.getWidth() > 0);
    }
}
