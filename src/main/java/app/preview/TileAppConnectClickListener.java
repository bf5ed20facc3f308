/*
 * On a tap, asks the hosting MainActivity to start a client session for this tile's app. The
 * adapter's context must be a MainActivity, or the cast throws ClassCastException.
 */
package app.preview;

import android.view.View;

import app.cloud.request.ClientInfoRequest;

import com.ralbenia.elcloud.MainActivity;

public final class TileAppConnectClickListener implements View.OnClickListener {
    public final TileAdapter activity;
    public final ClientInfoRequest.AppInfo item;

    public TileAppConnectClickListener(TileAdapter adapter, ClientInfoRequest.AppInfo appInfo) {
        this.activity = adapter;
        this.item = appInfo;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.activity.context).startClientSession(this.item);
    }
}
