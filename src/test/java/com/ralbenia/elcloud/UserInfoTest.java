/*
 * Tests of the user info tab. The @Before starts a broker, logs a user in, waits for the app
 * groups, switches the bottom navigation to the user info tab and keeps the fragment's view in
 * page. One test checks the shown id, the length dialog for a short new password and a valid
 * change that reaches the broker's data. The other checks that logging out leads to
 * ServerSelectActivity.
 */
package com.ralbenia.elcloud;

import static com.ralbenia.elcloud.Screens.dialogText;
import static com.ralbenia.elcloud.Screens.tapInDialog;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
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

/** The user info tab: the id, a password change, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private BrokerServer broker;
    private MainActivity main;
    private View page;

    @Before
    public void openUserInfo() throws Exception {
        broker = Screens.startBroker();
        main = Screens.mainScreen(broker.httpPort(), "bob", "bob123", false);
        // Waits for the app groups to load before switching tabs, so the user info the tab shows
        // has arrived first.
        Wait.until(() -> main.vmListViewModel.groups.getValue() != null);
        main.bottomNavigation.setSelectedItemId(R.id.tab_userinfo);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserInfoFragment);
        page = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @After
    public void tearDown() {
        Screens.reset();
        broker.stop();
    }

    private void change(String now, String next, String confirm) {
        page.findViewById(R.id.change_pw).performClick();
        ((TextView) page.findViewById(R.id.now_pw)).setText(now);
        ((TextView) page.findViewById(R.id.new_pw)).setText(next);
        ((TextView) page.findViewById(R.id.confirm_new_pw)).setText(confirm);
        page.findViewById(R.id.changeBtn).performClick();
        Wait.until(() -> true);
    }

    @Test
    public void showsTheIdAndChangesThePasswordWithinThePolicy() {
        Wait.until(() -> "bob".contentEquals(((TextView) page.findViewById(R.id.userInfo)).getText()));

        change("bob123", "abc", "abc");
        // 6 and 20 are the passwordMin and passwordMax that BrokerServer.clientInfo sends in
        // ValueLimit; the length dialog is built from these bounds.
        String expected = String.format(RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_invalid_length), 6, 20);
        assertEquals(expected, dialogText(R.id.dialogMessage));

        // Clears the recorded dialogs, so the search for the success message below cannot match a
        // dialog from the rejected attempt.
        ShadowDialog.reset();
        change("bob123", "bobNew12", "bobNew12");
        dialogText(R.id.btnOtherText);
        // Confirms the change in the dialog, after which the new password must appear in the
        // broker's data under the user's password key.
        tapInDialog(R.id.btnOtherText);
        Wait.until(() -> "bobNew12".equals(broker.get("user.bob.password")));
        String done = RuntimeEnvironment.getApplication().getString(R.string.alert_success_modify_passwd);
        Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.dialogMessage) != null
                && done.contentEquals(((TextView) d.findViewById(R.id.dialogMessage)).getText())));
    }

    @Test
    public void logoutReturnsToTheServerList() {
        page.findViewById(R.id.logOut).performClick();
        dialogText(R.id.btnOtherText);
        tapInDialog(R.id.btnOtherText);
        Screens.next(main, ServerSelectActivity.class);
    }
}
