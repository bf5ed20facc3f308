/*
 * Walks registration from EmptyServerActivity through the server-type, server-info, description
 * and success screens to ServerSelectActivity. Each step follows the intent the previous screen
 * asked for with Screens.follow. It then checks the description and type of the stored row named
 * Branch.
 */
package com.ralbenia.elcloud;

import static com.ralbenia.elcloud.Screens.follow;
import static com.ralbenia.elcloud.Screens.tap;
import static com.ralbenia.elcloud.Screens.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.account.ServerItem;
import androidx.recyclerview.widget.RecyclerView;
import app.Wait;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.register.DescriptionActivity;
import com.ralbenia.elcloud.register.ServerInfoActivity;
import com.ralbenia.elcloud.register.ServerTypeActivity;
import com.ralbenia.elcloud.register.SuccessRegisterActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user registers a server from the empty screen and sees it listed. */
@RunWith(RobolectricTestRunner.class)
public class RegisterServerTest {
    /**
     * Marked as both Before and After, so reset runs on both sides of the test and registration
     * starts from an empty database.
     */
    @org.junit.Before
    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void registeredServerIsListed() {
        EmptyServerActivity empty = Screens.launch(EmptyServerActivity.class, new Intent());
        tap(empty, R.id.register_button);
        ServerTypeActivity type = follow(empty, ServerTypeActivity.class);
        tap(type, R.id.btn_next);
        ServerInfoActivity info = follow(type, ServerInfoActivity.class);
        type(info, R.id.serverIp, "broker-1.example");
        type(info, R.id.serverPort, "8080");
        // Toggles the SSL option before the info screen moves on.
        tap(info, R.id.usedSSL);
        tap(info, R.id.btn_next);
        DescriptionActivity description = follow(info, DescriptionActivity.class);
        type(description, R.id.serverName, "Branch");
        type(description, R.id.serverDescription, "Main site");
        tap(description, R.id.btn_save);
        SuccessRegisterActivity success = follow(description, SuccessRegisterActivity.class);
        tap(success, R.id.btn_start);
        ServerSelectActivity list = follow(success, ServerSelectActivity.class);

        RecyclerView rows = list.findViewById(R.id.serverList);
        // The list fills asynchronously from the database, so the test waits for the helper's list
        // to contain the new name.
        Wait.until(() -> rows.getAdapter() != null && list.serverListHelper.serverList.stream().anyMatch(item -> "Branch".equals(item.name)));
        // Gives the RecyclerView a size and layout; the assertions read the helper's list, not the
        // drawn rows.
        rows.measure(1000, 2000);
        rows.layout(0, 0, 1000, 2000);
        ServerItem item = list.serverListHelper.serverList.stream().filter(i -> "Branch".equals(i.name)).findFirst().get();
        assertEquals("Main site", item.description);
        // The type is stored as an Integer, so it is compared boxed.
        assertEquals(Integer.valueOf(1), item.type);
    }
}
