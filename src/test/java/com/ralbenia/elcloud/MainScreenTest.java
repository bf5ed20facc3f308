package com.ralbenia.elcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import app.Wait;
import broker.BrokerServer;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.main.ListModeFragment;
import com.ralbenia.elcloud.main.SlideModeFragment;
import com.ralbenia.elcloud.main.TileModeFragment;
import java.io.File;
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
        Screens.reset();
        broker = new BrokerServer(new File("stubs/broker/broker-data.properties"));
        broker.start(0, 0);
        Wait.mainThreadReplies();
    }

    @After
    public void tearDown() {
        broker.stop();
        Screens.reset();
    }

    private MainActivity mainScreen(String user, String password, boolean desktop) throws Exception {
        long id = Screens.saveServer("Office", broker.httpPort(), desktop, user, password, false);
        Intent intent = new Intent().putExtra("selectedServerDBID", id).putExtra("selectedUserId", user)
                .putExtra("selectedServerType", desktop ? 1 : 0);
        return Screens.launch(MainActivity.class, intent);
    }

    @Test
    public void desktopsShowInSlideTileAndListView() throws Exception {
        MainActivity main = mainScreen("alice", "alice123", true);
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        SlideModeFragment slide = (SlideModeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.until(() -> slide.viewPager.getAdapter() != null && slide.viewPager.getAdapter().getCount() == 2);

        Screens.tap(main, R.id.tileMode);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TileModeFragment);
        GridView tiles = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.tileMode);
        Wait.until(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 2);

        Screens.tap(main, R.id.listMode);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListModeFragment);
        ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listMode);
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertNotNull(rows.getAdapter().getView(1, null, rows));
    }
}
