/*
 * Routes TestTypeActivity once the saved server list arrives. An empty list opens
 * EmptyServerActivity. Otherwise the first bean whose password field equals selectedServerName
 * decides the route. If its autoConnect is true, it becomes the connection's user info and the
 * activity stays. If not, LoginActivity opens with the name and database id, and TestTypeActivity
 * finishes. With no match, ServerSelectActivity opens.
 */
package app.account;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.EmptyServerActivity;
import com.ralbenia.elcloud.LoginActivity;
import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.TestTypeActivity;

import java.util.List;
import java.util.Objects;

public final class TestTypeServerListObserver implements Observer {
    public final TestTypeActivity activity;

    public TestTypeServerListObserver(TestTypeActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        TestTypeActivity testTypeActivity = this.activity;
        // The observed value must be a List of ConnectionBean.
        List<ConnectionBean> list = (List) obj;
        Objects.requireNonNull(testTypeActivity);
        if (list.size() <= 0) {
            testTypeActivity.startActivity(new Intent(testTypeActivity.getApplicationContext(), EmptyServerActivity.class));
            testTypeActivity.overridePendingTransition(0,0);
            return;
        }
        for (ConnectionBean bean : list) {
            if (bean.password.equals(testTypeActivity.selectedServerName)) {
                // Boolean.TRUE.equals treats a null autoConnect as false. LogoutDialogListener
                // sets the flag to false, so a server that was logged out goes to login.
                if (Boolean.TRUE.equals(bean.autoConnect)) {
                    testTypeActivity.connectionController.setUserInfo(bean);
                    return;
                }
                Intent loginIntent = new Intent(testTypeActivity.getApplicationContext(), LoginActivity.class);
                loginIntent.putExtra("selectedServerName", testTypeActivity.selectedServerName);
                loginIntent.putExtra("selectedServerDBID", bean.id);
                testTypeActivity.startActivity(loginIntent);
                testTypeActivity.finish();
                testTypeActivity.overridePendingTransition(0, 0);
                return;
            }
        }
        // Only the login path finishes TestTypeActivity; the empty-list and no-match paths leave
        // it open.
        testTypeActivity.startActivity(new Intent(testTypeActivity.getApplicationContext(), ServerSelectActivity.class));
        testTypeActivity.overridePendingTransition(0, 0);
    }
}
