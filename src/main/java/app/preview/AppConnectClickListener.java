/*
 * Starts a client session for one app row when its connect button is clicked, by casting the
 * adapter's context to MainActivity and passing it the row's AppInfo.
 */
package app.preview;

import android.view.View;

import app.cloud.request.ClientInfoRequest.AppInfo;
import com.ralbenia.elcloud.MainActivity;

public final class AppConnectClickListener implements View.OnClickListener {

    /**
     * Read at click time, so the session uses whatever context the adapter's last getView stored.
     */
    public final VmItemAdapter adapter;
    public final AppInfo tile;

    public AppConnectClickListener(VmItemAdapter adapter, AppInfo tile) {
        this.adapter = adapter;
        this.tile = tile;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.adapter.context).startClientSession(this.tile);
    }
}
