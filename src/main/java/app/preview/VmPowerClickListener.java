package app.preview;

import android.view.View;

import com.ralbenia.elcloud.MainActivity;

/**
 * Asks the activity to connect the captured VM id. The adapter context must be a MainActivity.
 */
public final class VmPowerClickListener implements View.OnClickListener {

    public final VmItemAdapter adapter;
    public final VmInfo2 vmInfo;

    public VmPowerClickListener(VmItemAdapter adapter, VmInfo2 vmInfo) {
        this.adapter = adapter;
        this.vmInfo = vmInfo;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.adapter.context).connectVm(this.vmInfo.vmId);
    }
}
