/*
 * Reacts to each new ConnectionBean from a LiveData. It stores the bean on MainActivity, retitles
 * the first bottom-navigation tab by server type, registers a session for the host when none
 * exists yet, and reports client info for that host on every change.
 */
package app.account;

import android.view.Menu;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import app.log.ProductType;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

public final class MenuUpdateObserver implements Observer {
    public final MainActivity activity;

    public MenuUpdateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        MainActivity mainActivity = this.activity;
        // The observed value must be a ConnectionBean; any other type fails this cast.
        ConnectionBean account = (ConnectionBean) obj;
        mainActivity.accountInfo = account;
        Menu menu = mainActivity.bottomNavigation.getMenu();
        // controlType (the server type) 1 shows the VD tab and 0 shows Application. Any other value leaves the first
        // item unchanged.
        if (account.controlType.intValue() == 1) {
            menu.getItem(0).setTitle(R.string.vd);
            menu.getItem(0).setIcon(R.drawable.selected_tab_my_vd);
        } else if (account.controlType.intValue() == 0) {
            menu.getItem(0).setTitle(R.string.Application);
            menu.getItem(0).setIcon(R.drawable.selected_tab_app);
        }
        // A server is added only once per user id, but connect runs on every change.
        if (mainActivity.manager.getSession(account.host) == null) {
            // The product type follows controlType the same way as the tab: 1 gives
            // PRODUCT_TYPE_DSTATION and every other value gives PRODUCT_TYPE_ASTATION. The session
            // is looked up by host, and the name and quality are each passed twice.
            mainActivity.manager.addSession(account.audioEnabled, account.name, account.getQuality(), account.host, account.user, account.controlType.intValue() == 1 ? ProductType.PRODUCT_TYPE_DSTATION : ProductType.PRODUCT_TYPE_ASTATION, account.videoEnabled, account.name, account.getQuality());
        }
        // This runs even when the session already existed, and it reports through
        // vmSessionCallback.
        mainActivity.manager.reportClientInfo(mainActivity, account.host, mainActivity.vmSessionCallback);
        Boolean bool = account.autoConnect;
        if (bool == null) {
            bool = Boolean.FALSE;
        }
        bool.booleanValue();
    }
}
