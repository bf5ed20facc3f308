package app.account;

import android.view.Menu;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import app.log.ProductType;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

/**
 * Applies a newly loaded account to the bottom menu and the connection manager.
 */
public final class MenuUpdateObserver implements Observer {
    public final MainActivity activity;

    public MenuUpdateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        MainActivity mainActivity = this.activity;
        ConnectionBean account = (ConnectionBean) obj;
        mainActivity.accountInfo = account;
        Menu menu = mainActivity.bottomNavigation.getMenu();
        // productType 1 shows the VD tab and 0 shows Application. Any other value leaves the first
        // item unchanged.
        if (account.productType.intValue() == 1) {
            menu.getItem(0).setTitle(R.string.vd);
            menu.getItem(0).setIcon(R.drawable.selected_tab_my_vd);
        } else if (account.productType.intValue() == 0) {
            menu.getItem(0).setTitle(R.string.Application);
            menu.getItem(0).setIcon(R.drawable.selected_tab_app);
        }
        // A server is added only once per serverKey, but connect runs on every change.
        if (mainActivity.manager.findServer(account.serverKey) == null) {
            mainActivity.manager.addServer(account.host, account.port, account.alternatePort, account.serverKey, account.userId, account.productType.intValue() == 1 ? ProductType.PRODUCT_TYPE_DSTATION : ProductType.PRODUCT_TYPE_ASTATION, account.option, account.port, account.alternatePort);
        }
        mainActivity.manager.connect(mainActivity, account.serverKey, mainActivity.vmSessionCallback);
        Boolean bool = account.autoConnect;
        if (bool == null) {
            bool = Boolean.FALSE;
        }
        bool.booleanValue();
    }
}
