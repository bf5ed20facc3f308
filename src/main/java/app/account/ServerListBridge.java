/*
 * Forwards the user info loaded by the connection controller to the presenter of the row's
 * adapter, linking a server list row to the controller's callback.
 */
package app.account;

import app.connection.model.ConnectionBean;

public final class ServerListBridge implements ConnectionController.UserInfoCallback {
    public final ServerListAdapter.ServerViewHolder listener;

    public ServerListBridge(ServerListAdapter.ServerViewHolder target) {
        this.listener = target;
    }

    @Override
    public void onUserInfo(ConnectionBean settings) {
        listener.adapter.serverPresenter.setUserInfo(settings);
    }
}
