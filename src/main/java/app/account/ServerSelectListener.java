/*
 * Holds the server selection activity for the adapter's selection callback interface; it declares
 * no methods of its own.
 */
package app.account;

import com.ralbenia.elcloud.ServerSelectActivity;

public final class ServerSelectListener implements ServerListAdapter.ServerSelectListener {
    public final ServerSelectActivity activity;

    public ServerSelectListener(ServerSelectActivity instance) {
        this.activity = instance;
    }
}
