/*
 * Decides where the intro screen goes once the saved connections load. An empty list opens
 * EmptyServerActivity. Otherwise, a first pass updates each entry whose password field equals the
 * selected server name and has quality 80 or audio off. A second pass uses the first match to
 * auto-connect or open the login screen. With no match, ServerSelectActivity opens.
 */
package app.account;

import androidx.lifecycle.Observer;

import android.content.Intent;

import f.d.a.connection.ConnectionRepository;
import f.d.a.connection.ConnectionUpdateTask;
import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.EmptyServerActivity;
import com.ralbenia.elcloud.IntroActivity;
import com.ralbenia.elcloud.ServerSelectActivity;

import java.util.Iterator;
import java.util.List;

public final class ServerListObserver implements Observer {
    public final IntroActivity activity;

    public ServerListObserver(IntroActivity instance) {
        this.activity = instance;
    }

    @Override
    public void onChanged(Object o) {
        IntroActivity activity = this.activity;
        List serverList = (List) o;
        if (serverList.size() > 0) {

            Iterator updateIterator = serverList.iterator();

            ConnectionBean serverEntry;
            Boolean autoConnect;
            while (updateIterator.hasNext()) {
                serverEntry = (ConnectionBean) updateIterator.next();
                // Every matching entry is updated, not only the first; each entry's password field
                // must be non-null because equals is called on it.
                if (serverEntry.password.equals(activity.selectedServerName)
                        && (serverEntry.getQuality() == 80 || !serverEntry.audioEnabled)) {
                    serverEntry.quality = 443;
                    serverEntry.audioEnabled = true;
                    ConnectionRepository repository = activity.viewModel.repository;
                    // The entry is changed in memory at once, so the second pass sees quality 443
                    // and audio on even before the save runs.
                    ConnectionRepository.executor.execute(new ConnectionUpdateTask(repository, serverEntry));
                }
            }

            Iterator selectIterator = serverList.iterator();
            while (selectIterator.hasNext()) {
                serverEntry = (ConnectionBean) selectIterator.next();
                // Only the first match is used; the return skips the ServerSelectActivity fallback
                // below.
                if (serverEntry.password.equals(activity.selectedServerName)) {
                    autoConnect = serverEntry.autoConnect;
                    // A null or false autoConnect counts as off and leads to the login screen with
                    // the entry's id; when on, the entry goes to the controller's setUserInfo.
                    if (autoConnect != null && autoConnect.booleanValue()) {
                        activity.connectionController.setUserInfo(serverEntry);
                    } else {
                        activity.serverSettings = serverEntry;
                        activity.startLoginActivity(serverEntry.id);
                    }
                    return;
                }
            }

            // Reached only when no entry's password field equals selectedServerName.
            activity.startActivity(new Intent(activity.getApplicationContext(), ServerSelectActivity.class));
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else {
            activity.startActivity(new Intent(activity.getApplicationContext(), EmptyServerActivity.class));
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
