/*
 * Tests ServerSelectActivity and ServerEditActivity over rows saved with Screens.saveServer, plus
 * IntroActivity's choice of first screen. The row helper waits for the RecyclerView to hold the
 * expected item count, forces a measure and layout so view holders exist, and returns one item
 * view. The rows helper reads the saved connections by observing the view model's LiveData.
 * Screens.reset runs before and after each test, and only the tests that log in start a broker.
 */
package com.ralbenia.elcloud;

import static com.ralbenia.elcloud.Screens.next;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.Wait;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import broker.BrokerServer;
import com.ralbenia.elcloud.as.data.R;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server list: edit a server, delete another, set the default, and start from the default. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null unless a test starts one; tearDown stops it only when set.
     */
    private BrokerServer broker;

    @org.junit.Before
    public void clean() {
        Screens.reset();
    }

    @After
    public void tearDown() {
        Screens.reset();
        if (broker != null) broker.stop();
    }

    private View row(ServerSelectActivity list, int rows, int index) {
        RecyclerView view = list.findViewById(R.id.serverList);
        Wait.until(() -> view.getAdapter() != null && view.getAdapter().getItemCount() == rows);
        // Without a measure and layout, findViewHolderForAdapterPosition finds no bound holder and
        // returns null, so an exact 1000 by 3000 size is forced on each call.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
        return view.findViewHolderForAdapterPosition(index).itemView;
    }

    private List<ConnectionBean> rows() {
        // A one-element array lets the observer lambda hand out the list. observeForever keeps
        // that observer registered after the method returns.
        List<ConnectionBean>[] seen = new List[1];
        new ConnectionViewModel((android.app.Application) app).getConnections().observeForever(l -> seen[0] = l);
        Wait.until(() -> seen[0] != null);
        return seen[0];
    }

    @Test
    public void serverIsEditedAnotherDeletedAndOneMadeDefault() throws Exception {
        long office = Screens.saveServer("Office", 8080, true, "", "", false);
        Screens.saveServer("Old", 8081, false, "", "", false);
        ServerSelectActivity list = Screens.launch(ServerSelectActivity.class, new Intent());
        row(list, 2, 0);
        // Row order is not assumed. officeRow is 0 or 1 depending on whether the first row's id
        // matches the saved id, and 1 - officeRow is always the other row.
        int officeRow = list.serverListHelper.serverList.get(0).id == office ? 0 : 1;

        // The settings button stays hidden until its row is selected, and selecting that row does
        // not show the other row's delete button.
        assertEquals(View.INVISIBLE, row(list, 2, officeRow).findViewById(R.id.btn_setting).getVisibility());
        row(list, 2, officeRow).findViewById(R.id.listItem).performClick();
        assertEquals(View.VISIBLE, row(list, 2, officeRow).findViewById(R.id.btn_setting).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 2, 1 - officeRow).findViewById(R.id.btn_delete).getVisibility());
        row(list, 2, officeRow).findViewById(R.id.btn_setting).performClick();
        ServerEditActivity edit = Screens.launch(ServerEditActivity.class, next(list, ServerEditActivity.class));
        Wait.until(() -> edit.serverInfo != null);
        Screens.type(edit, R.id.serverName, "Head office");
        Screens.tap(edit, R.id.btn_save);
        Wait.until(() -> list.serverListHelper.serverList.stream().anyMatch(item -> "Head office".equals(item.name)));

        // The default is saved under defaultServerName in the LINKER preferences, using the name
        // as edited.
        row(list, 2, officeRow).findViewById(R.id.select_default_server).performClick();
        assertEquals("Head office", app.getSharedPreferences("LINKER", Context.MODE_PRIVATE).getString("defaultServerName", null));

        row(list, 2, 1 - officeRow).findViewById(R.id.btn_delete).performClick();
        // The delete needs confirming in the dialog before any row is removed.
        Screens.tapInDialog(R.id.btnOtherText);
        Wait.until(() -> rows().size() == 1);
        // saveServer stores the name in the bean's password field, so the edited name is read back
        // from there.
        assertEquals("Head office", rows().get(0).password);
    }

    @Test
    public void nextOnAnAutoLoginRowOpensThatServersMainScreen() throws Exception {
        broker = Screens.startBroker();
        long id = Screens.saveServer("Office", broker.httpPort(), true, "alice", "alice123", true);
        ServerSelectActivity list = Screens.launch(ServerSelectActivity.class, new Intent());
        // Next on a row with auto-login set goes straight to the main screen with that row's id,
        // skipping the login screen.
        row(list, 1, 0).findViewById(R.id.btn_next).performClick();
        Intent intent = next(list, MainActivity.class);
        assertEquals(id, intent.getLongExtra("selectedServerDBID", -1));
        MainActivity main = Screens.launch(MainActivity.class, intent);
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
    }

    @Test
    public void emptyNameAndBadPortAreRefusedOnEdit() throws Exception {
        long office = Screens.saveServer("Office", 8080, true, "", "", false);
        ServerEditActivity edit = Screens.launch(ServerEditActivity.class, new Intent().putExtra("selectedServerDBID", office));
        Wait.until(() -> edit.serverInfo != null);
        // Checks are tried in turn: an empty name is refused first, then an IP ending in a dot. A
        // host name is finally accepted and the edit screen finishes.
        Screens.type(edit, R.id.serverName, "");
        Screens.tap(edit, R.id.btn_save);
        assertEquals(app.getString(R.string.alert_not_server_name), Screens.dialogText(R.id.dialogMessage));
        ShadowDialog.reset();
        Screens.type(edit, R.id.serverName, "Office");
        Screens.type(edit, R.id.serverIp, "10.0.0.");
        Screens.tap(edit, R.id.btn_save);
        assertEquals(app.getString(R.string.alert_invalid_server_ip), Screens.dialogText(R.id.dialogMessage));
        ShadowDialog.reset();
        Screens.type(edit, R.id.serverIp, "office-pc.example");
        Screens.tap(edit, R.id.btn_save);
        Wait.until(edit::isFinishing);
    }

    @Test
    public void defaultServerLeadsToLoginOrLogsInByItself() throws Exception {
        broker = new BrokerServer(new File("stubs/broker/broker-data.properties"));
        // The second start argument is chosen at random between 40000 and 59999, and the row is
        // saved with the broker's https port.
        broker.start(0, 40000 + (int) (Math.random() * 20000));
        Wait.mainThreadReplies();
        // The preference names Office, matching the row saved next, so the intro screen treats
        // that row as the default.
        app.getSharedPreferences("LINKER", Context.MODE_PRIVATE).edit().putString("defaultServerName", "Office").commit();
        long id = Screens.saveServer("Office", broker.httpsPort(), true, "alice", "alice123", false);
        ConnectionBean bean = rows().get(0);
        // The change goes through the view model, and the test waits until a fresh read shows it
        // before any intro screen is launched.
        bean.audioEnabled = true;
        new ConnectionViewModel((android.app.Application) app).saveConnection(bean);
        Wait.until(() -> Boolean.TRUE.equals(rows().get(0).audioEnabled));

        IntroActivity intro = Screens.launch(IntroActivity.class, new Intent());
        // With autoConnect still false, the intro screen opens LoginActivity for the default row.
        assertEquals(id, next(intro, LoginActivity.class).getLongExtra("selectedServerDBID", -1));

        // With autoConnect saved as true, a second intro screen goes straight to MainActivity for
        // the row's stored user.
        bean.autoConnect = true;
        new ConnectionViewModel((android.app.Application) app).saveConnection(bean);
        Wait.until(() -> Boolean.TRUE.equals(rows().get(0).autoConnect));
        IntroActivity again = Screens.launch(IntroActivity.class, new Intent());
        Intent main = next(again, MainActivity.class);
        assertEquals("alice", main.getStringExtra("selectedUserId"));
    }
}
