/*
 * Checks the custom-channel messages the session screen exchanges with the agent. It connects
 * through SessionTest's broker setup and asserts on the lines SessionTest.logged finds. One test
 * feeds messages straight into SessionActivity.onCustomChannelMessage using the current session
 * instance. The other tests start an app session from the main screen and work the app-list and
 * running-apps dialogs, checking which command each tap sends and when the session disconnects.
 */
package com.ralbenia.elcloud;

import static com.ralbenia.elcloud.SessionTest.log;
import static com.ralbenia.elcloud.SessionTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.Wait;
import app.log.VmSessionManager;
import app.rdp.channel.ChannelHeader;
import app.session.SessionInfo;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The custom channels to the agent in the remote desktop, checked where the stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Broker start, connection and teardown are delegated to one SessionTest instance, so both
     * classes use the same setup and log.
     */
    private final SessionTest sessions = new SessionTest();

    @Before
    public void startBroker() throws Exception {
        sessions.startBroker();
    }

    @After
    public void tearDown() {
        sessions.tearDown();
    }

    @Test
    public void desktopLogonCompletesAndSendsItsInfo() throws Exception {
        sessions.connect();
        logged("channel 2 cmd 902");
        logged("channel 2 cmd 1015");
        logged("channel 1 cmd 201");
        logged("channel 1 cmd 200");
        logged("channel 5 type 2 seq 100 user alice");
    }

    @Test
    public void requestsForASequenceOrUserInfoAreAnsweredWhateverTheStoredValues() throws Exception {
        SessionActivity session = sessions.connect();
        // Read from the static session state; every message fed in below carries this instance.
        long instance = SessionActivity.sessionState.instance;
        SessionInfo alice = VmSessionManager.INSTANCE.getSession("alice");
        // A 12-byte little-endian body of three ints: 12, 972 and 0. The same bytes are sent
        // twice, so the only difference between the two calls is the stored logSequence.
        ByteBuffer seqUpdate = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(12).putInt(972).putInt(0);
        session.onCustomChannelMessage(instance, 2, seqUpdate.array(), 12); // no stored sequence: no reply
        // With a sequence now stored, the same message is answered with a reply that carries its
        // value, 57.
        alice.logSequence = "57";
        session.onCustomChannelMessage(instance, 2, seqUpdate.array(), 12);
        logged("channel 2 cmd 1019 value 57");

        // The user tag is cleared to show that a user-info request on channel 5 is answered
        // whatever that tag holds.
        alice.userTag.clear();
        ChannelHeader request = new ChannelHeader();
        // Only seq is set, so the expected reply must echo 101 back.
        request.seq = 101;
        session.onCustomChannelMessage(instance, 5, request.toBytes(), 12);
        logged("channel 5 type 2 seq 101 user alice");
    }

    /** Starts bob's Calculator from the main screen, as an app session. */
    private SessionActivity appSession() throws Exception {
        MainActivity main = Screens.mainScreen(sessions.broker.httpPort(), "bob", "bob123", false);
        ListView rows = Screens.listRows(main);
        // Row 1's connect view is clicked on a view built straight from the adapter, and the click
        // must ask for SessionActivity.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.connected).performClick();
        SessionActivity session = Screens.launch(SessionActivity.class, Screens.next(main, SessionActivity.class));
        logged("channel 2 cmd 954 app 102");
        return session;
    }

    /** Opens the running-apps dialog and waits for the agent's list of n apps. */
    private static ListView runningApps(SessionActivity session, int n) throws InterruptedException {
        session.findViewById(R.id.btn_running_list).performClick();
        // the reply refills the dialog's list on the library's thread: the screen is laid out after
        for (int i = 0; i < 1000 && session.tpdManager.tpaChannel.commandListener != null; i++) Thread.sleep(10);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_running_app);
        // Returns only once the adapter holds exactly n rows, so a caller's count also checks the
        // effect of its previous tap.
        Wait.until(() -> list.getAdapter().getCount() == n);
        return list;
    }

    private static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void runningAppsListSwitchAndStop() throws Exception {
        SessionActivity session = appSession();
        session.findViewById(R.id.btn_app_list).performClick();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.list_app);
        // Item 1 of the app list launches a second app in the session that is already open, which
        // is why two running apps are expected next.
        apps.performItemClick(null, 1, 1);
        logged("channel 2 cmd 954 app 101");

        ListView list = runningApps(session, 2);
        assertEquals("calc.exe", ((TextView) row(list, 0, R.id.running_app_name)).getText().toString());
        // Tapping a row's body, not its stop button, sends a command of its own.
        row(list, 1, R.id.list_running_app_row).performClick();
        logged("channel 2 cmd 960");

        // Each runningApps call reopens the dialog. Stopping one of two apps leaves a one-row
        // list, and stopping that last app sends a different command followed by a disconnect.
        row(runningApps(session, 2), 0, R.id.running_app_stop).performClick();
        logged("channel 2 cmd 969");
        row(runningApps(session, 1), 0, R.id.running_app_stop).performClick();
        logged("channel 2 cmd 951");
        logged("disconnect");
    }

    @Test
    public void closeAllLogsOutAndEndsTheSession() throws Exception {
        SessionActivity session = appSession();
        runningApps(session, 1);
        // Close-all on a one-app list ends with the same command and disconnect as stopping the
        // last app by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close_all_app).performClick();
        logged("channel 2 cmd 951");
        logged("disconnect");
    }
}
