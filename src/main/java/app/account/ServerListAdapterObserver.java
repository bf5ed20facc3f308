/*
 * Rebuilds the server selection list whenever the observed connection list changes. The adapter's
 * list is cleared, and each ConnectionBean is copied into a new ServerItem. The adapter is then
 * refreshed and set on the list view.
 */
package app.account;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.ServerSelectActivity;

import java.util.List;

public final class ServerListAdapterObserver implements Observer {
    public final ServerSelectActivity activity;

    public ServerListAdapterObserver(ServerSelectActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void onChanged(Object p) {
        ServerSelectActivity instance = this.activity;
        List servers = (List) p;

        // Clearing first means a delivered list fully replaces the rows instead of being appended
        // to them; an empty list leaves no rows.
        instance.serverListHelper.serverList.clear();
        for (int index = 0; index < servers.size(); ++index) {
            ServerListAdapter listAdapter = instance.serverListHelper;
            Long id = ((ConnectionBean) servers.get(index)).id;
            Integer type = ((ConnectionBean) servers.get(index)).controlType;
            // The item's name comes from the bean's password field and its description from path.
            String name = ((ConnectionBean) servers.get(index)).password;
            String description = ((ConnectionBean) servers.get(index)).path;
            Boolean autoLogin = ((ConnectionBean) servers.get(index)).autoConnect;
            // A null autoConnect becomes false, so the item never receives null.
            if (autoLogin == null) {
                autoLogin = false;
            }
            ServerItem item = new ServerItem();
            item.id = id;
            item.type = type;
            item.name = name;
            item.description = description;
            item.autoLoginEnabled = autoLogin;
            listAdapter.serverList.add(item);
        }

        ServerListAdapter adapter = instance.serverListHelper;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Set on the list view after every change, so the adapter is attached from the first
        // delivery on.
        instance.serverListView.setAdapter(instance.serverListHelper);
    }

}
