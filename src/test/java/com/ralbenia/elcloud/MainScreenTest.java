/*
 * Checks MainActivity as login would open it, launched directly through Screens.mainScreen with
 * the server, user and type extras. Tests switch the container fragment between slide, tile and
 * list modes, open each list row's more-menu popup, and follow the intents for the detail and
 * session screens. Broker-side effects are read with broker.get, and screen-side state through
 * fields such as vmList and findVmInfo. The desktop user gets two VM rows and the app user two app
 * rows.
 */
package com.ralbenia.elcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;
import java.util.ArrayList;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.cloud.request.ClientInfoRequest;
import app.log.VmSessionManager;
import app.session.SessionState;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.Wait;
import broker.BrokerServer;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.main.SlideModeFragment;
import com.ralbenia.elcloud.main.TileModeFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen after logging in, against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BrokerServer broker;

    @Before
    public void startBroker() throws Exception {
        broker = Screens.startBroker();
    }

    @After
    public void tearDown() {
        Screens.reset();
        broker.stop();
    }

    @Test
    public void desktopsShowInSlideTileAndListView() throws Exception {
        MainActivity main = Screens.mainScreen(broker.httpPort(), "alice", "alice123", true);
        // The VM list arrives from the broker asynchronously, so the test waits for both entries
        // before touching the fragments.
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        SlideModeFragment slide = (SlideModeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.until(() -> slide.viewPager.getAdapter() != null && slide.viewPager.getAdapter().getCount() == 2);
        // Pushing an empty list through the view model must empty the pager. The full list is then
        // put back so the tile and list modes have rows to show.
        main.vmListViewModel.tileList.setValue(new ArrayList<>()); // no VMs left
        Wait.until(() -> slide.viewPager.getAdapter().getCount() == 0);
        main.vmListViewModel.tileList.setValue(main.vmList);

        Screens.tap(main, R.id.tileMode);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TileModeFragment);
        GridView tiles = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tileMode);
        Wait.until(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 2);

        ListView rows = Screens.listRows(main);
        // Building row 1's view must succeed, not just the count of two.
        assertNotNull(rows.getAdapter().getView(1, null, rows));
    }

    /** Opens the more-menu of a row and taps one of its items. */
    private void menu(ListView rows, int position, int item) {
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.moreBtn).performClick();
        // The more-menu is a PopupWindow, so it is reached through the application shadow's latest
        // popup rather than through the row.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        Wait.until(() -> true);
    }

    private String status(MainActivity main, String vmId) {
        return main.findVmInfo(vmId).vmStatus;
    }

    @Test
    public void poweringOffAndOnShowsBusyThenSettles() throws Exception {
        MainActivity main = Screens.mainScreen(broker.httpPort(), "alice", "alice123", true);
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        ListView rows = Screens.listRows(main);

        menu(rows, 0, R.id.menu_vd_off);
        // The screen shows status "4" right after power-off is chosen, before the broker has
        // changed anything.
        assertEquals("4", status(main, "vm1"));
        // This row view is kept from before the refresh so it can be handed back later as a
        // recycled view.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        Wait.until(() -> "1".equals(broker.get("vm.vm1.status")));
        // Selecting the refresh tab reloads the list, which is how the screen picks up the status
        // the broker now holds.
        main.onTabSelected(main.bottomNavigation.getMenu().findItem(R.id.tab_refresh));
        Wait.until(() -> "1".equals(status(main, "vm1")));
        // the row, recycled for the settled VM, no longer follows the busy label
        TextView label = Screens.listRows(main).getAdapter().getView(0, row, rows).findViewById(R.id.vmStatus);
        assertEquals(main.getString(R.string.VD_OFF), label.getText().toString());

        menu(Screens.listRows(main), 0, R.id.menu_vd_on);
        // Powering on leaves the recycled row's label unchanged at first, while the stored status
        // turns "4" until the broker settles on "0".
        assertEquals(main.getString(R.string.VD_OFF), label.getText().toString());
        assertEquals("4", status(main, "vm1"));
        Wait.until(() -> "0".equals(broker.get("vm.vm1.status")));
        main.onTabSelected(main.bottomNavigation.getMenu().findItem(R.id.tab_refresh));
        Wait.until(() -> "0".equals(status(main, "vm1")));
    }

    @Test
    public void detailScreenShowsTheVmAndServer() throws Exception {
        MainActivity main = Screens.mainScreen(broker.httpPort(), "alice", "alice123", true);
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        menu(Screens.listRows(main), 1, R.id.menu_detail);
        // Starts the detail screen from the intent the main screen asked for.
        DetailViewActivity detail = Screens.follow(main, DetailViewActivity.class);
        // Fields are filled asynchronously, so the test waits for the server name before checking
        // all four fields.
        Wait.until(() -> ((TextView) detail.findViewById(R.id.serverName)).getText().length() > 0);
        assertEquals("Build Box", ((TextView) detail.findViewById(R.id.vmName)).getText().toString());
        assertEquals("Windows Server 2019", ((TextView) detail.findViewById(R.id.vmOsName)).getText().toString());
        assertEquals("Office", ((TextView) detail.findViewById(R.id.serverName)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) detail.findViewById(R.id.serverIp)).getText().toString());
    }

    @Test
    public void connectOpensTheSessionForTheAssignedVm() throws Exception {
        MainActivity main = Screens.mainScreen(broker.httpPort(), "alice", "alice123", true);
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        ListView rows = Screens.listRows(main);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.connected).performClick();
        Intent session = Screens.next(main, SessionActivity.class);
        assertEquals("alice", session.getStringExtra("sessionInfo.userId"));
        assertEquals("vm1", session.getStringExtra("sessionInfo.vmId"));
        SessionState state = VmSessionManager.INSTANCE.getSession("alice").vmList.get("vm1");
        // The session state for vm1 must hold port 3389 and a 32-character token.
        assertEquals(3389, state.vmPort);
        assertEquals(32, state.tokenId.length());
    }

    @Test
    public void appsShowWithIconsAndLaunchASession() throws Exception {
        MainActivity main = Screens.mainScreen(broker.httpPort(), "bob", "bob123", false);
        ListView rows = Screens.listRows(main);
        assertEquals(2, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(1, null, rows);
        ImageView icon = row.findViewById(R.id.vd_image);
        // The icon is loaded asynchronously. The test waits until it is a BitmapDrawable 24 px
        // wide, and that check fails if the default image stays.
        Wait.until(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 24);

        row.findViewById(R.id.connected).performClick();
        Intent session = Screens.next(main, SessionActivity.class);
        // An app session carries command 201 and the serialized AppInfo of the tapped row.
        assertEquals(201, session.getIntExtra("KEY.EXECUTE.CMD", 0));
        ClientInfoRequest.AppInfo app = (ClientInfoRequest.AppInfo) session.getSerializableExtra("KEY.EXECUTE.DATA");
        assertEquals("Calculator", app.name);
        // The manager records the app user's session as type 100, with its port in appSessionState
        // rather than in a per-VM entry.
        assertEquals(100, VmSessionManager.INSTANCE.getSession("bob").sessionType);
        assertEquals(3389, VmSessionManager.INSTANCE.getSession("bob").appSessionState.vmPort);
    }
}
