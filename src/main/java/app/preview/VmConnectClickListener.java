/*
 * Connects to one list row's VM on click by passing its vmId to MainActivity.connectVm, using the
 * adapter's current context.
 */
package app.preview;

import android.view.View;

import com.ralbenia.elcloud.MainActivity;

public final class VmConnectClickListener implements View.OnClickListener {

    public final VmItemAdapter adapter;
    /**
     * Captured when the row was bound; a rebind with other data installs a new listener.
     */
    public final VmListItem vmInfo;

    public VmConnectClickListener(VmItemAdapter adapter, VmListItem vmInfo) {
        this.adapter = adapter;
        this.vmInfo = vmInfo;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.adapter.context).connectVm(this.vmInfo.vmId);
    }
}
