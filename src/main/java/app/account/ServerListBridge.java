package app.account;

import app.connection.ServerEntry;

public final class ServerListBridge implements ConnectionController.UserInfoCallback {
    public final ServerListAdapter.ServerViewHolder listener;

    public ServerListBridge(ServerListAdapter.ServerViewHolder target) {
        this.listener = target;
    }

    @Override
    public void onUserInfo(ServerEntry settings) {
        listener.adapter.serverPresenter.onServerSelected(settings);
    }
}
