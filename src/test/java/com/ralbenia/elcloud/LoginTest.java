/*
 * Drives LoginActivity against a local BrokerServer. Each test saves a server row, opens the login
 * screen for its id, types credentials and taps login. It then checks either the intent for
 * MainActivity, the text of the error dialog, or the password-change dialog. Screens.startBroker
 * gives a fresh database and broker before each test, and tearDown ends the screens before
 * stopping the broker.
 */
package com.ralbenia.elcloud;

import static com.ralbenia.elcloud.Screens.dialogText;
import static com.ralbenia.elcloud.Screens.next;
import static com.ralbenia.elcloud.Screens.tap;
import static com.ralbenia.elcloud.Screens.tapInDialog;
import static com.ralbenia.elcloud.Screens.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import app.Wait;
import broker.BrokerServer;
import com.ralbenia.elcloud.as.data.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging in to a registered server, against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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

    private LoginActivity loginScreen(long serverId) {
        Intent intent = new Intent().putExtra("selectedServerDBID", serverId);
        LoginActivity login = Screens.launch(LoginActivity.class, intent);
        // The screen is usable only once its login manager holds a connection, so the tests type
        // nothing before that.
        Wait.until(() -> login.loginManager.connection != null);
        return login;
    }

    private LoginActivity submit(long serverId, String user, String password) {
        LoginActivity login = loginScreen(serverId);
        type(login, R.id.userId, user);
        type(login, R.id.userPw, password);
        tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void brokerUserReachesTheMainScreen() throws Exception {
        long id = Screens.saveServer("Office", broker.httpPort(), true, "", "", false);
        LoginActivity login = submit(id, "alice", "alice123");
        Intent main = next(login, MainActivity.class);
        // The intent must carry the same server id, the typed user, and type 1, which saveServer
        // stores for a desktop row.
        assertEquals(id, main.getLongExtra("selectedServerDBID", -1));
        assertEquals("alice", main.getStringExtra("selectedUserId"));
        assertEquals(1, main.getIntExtra("selectedServerType", -1));
    }

    @Test
    public void wrongPasswordAndEmptyIdAreShown() throws Exception {
        long id = Screens.saveServer("Office", broker.httpPort(), true, "", "", false);
        submit(id, "alice", "wrong");
        assertEquals("The ID or password is wrong.", dialogText(R.id.dialogMessage));

        // Clears the first dialog so that dialogText waits for the one raised by the empty id, not
        // the previous one.
        ShadowDialog.reset();
        submit(id, "", "x");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_id), dialogText(R.id.dialogMessage));
    }

    @Test
    public void passwordThatMustChangeIsChangedThenUsed() throws Exception {
        long id = Screens.saveServer("Lab", broker.httpPort(), true, "", "", false);
        submit(id, "carol", "carol123");
        // Blocks until the showing dialog contains the current-password field, which marks it as
        // the change dialog.
        dialogText(R.id.now_pw);
        Screens.typeInDialog(R.id.now_pw, "carol123");
        Screens.typeInDialog(R.id.new_pw, "carolNew1");
        Screens.typeInDialog(R.id.confirm_new_pw, "carolNew1");
        tapInDialog(R.id.btn_positive);
        // Passes only when the broker has stored the new password and the dialog has closed.
        Wait.until(() -> "carolNew1".equals(broker.get("user.carol.password")) && !ShadowDialog.getLatestDialog().isShowing());

        // A second login with the new password must reach the main screen for the same user.
        LoginActivity again = submit(id, "carol", "carolNew1");
        assertEquals("carol", next(again, MainActivity.class).getStringExtra("selectedUserId"));
    }
}
