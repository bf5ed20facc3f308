/*
 * Opens the VM menu for one list row, anchored on that row's card, and records the VM's status on
 * MainActivity.
 */
package app.preview;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.dialog.MoreMenuPopup;
import com.ralbenia.elcloud.MainActivity;

public final class VmMoreClickListener implements View.OnClickListener {

    /**
     * Its context is read at click time and must be a MainActivity for the cast after the menu is
     * shown.
     */
    public final VmItemAdapter adapter;
    public final VmListItem vmInfo;
    public final ConstraintLayout layout;

    public VmMoreClickListener(VmItemAdapter adapter, VmListItem vmInfo, ConstraintLayout layout) {
        this.adapter = adapter;
        this.vmInfo = vmInfo;
        this.layout = layout;
    }

    /**
     * Copies the six VmListItem fields in this order. TileListObserver fills vmAddress, vmExtra and
     * vmLabel from OS name, memory size and disk size.
     */
    @Override
    public final void onClick(View view) {
        MoreMenuPopup menu = new MoreMenuPopup(this.adapter.context);

        VmInfo vmInfo = new VmInfo(
                this.vmInfo.vmId,
                this.vmInfo.vmName,
                this.vmInfo.vmAddress,
                this.vmInfo.vmStatus,
                this.vmInfo.vmExtra,
                this.vmInfo.vmLabel);

        // Passes false where SlideVmMoreClickListener passes true, together with the raw status
        // string; selectedVmStatus is written after showVmMenu returns.
        menu.showVmMenu(this.adapter.context, this.layout, vmInfo, false, this.vmInfo.vmStatus);
        ((MainActivity) this.adapter.context).selectedVmStatus = this.vmInfo.vmStatus;
    }
}
