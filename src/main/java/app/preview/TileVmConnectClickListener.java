/*
 * On a tap, asks the hosting MainActivity to connect to this tile's VM by its id; the adapter's
 * context must be a MainActivity.
 */
package app.preview;

import android.view.View;

import com.ralbenia.elcloud.MainActivity;

public final class TileVmConnectClickListener implements View.OnClickListener {
    public final TileAdapter activity;
    public final VmListItem item;

    public TileVmConnectClickListener(TileAdapter adapter, VmListItem vmListItem) {
        this.activity = adapter;
        this.item = vmListItem;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.activity.context).connectVm(this.item.vmId);
    }
}
