/*
 * On a tap, opens the more-options popup for one VM tile and records the VM's status on
 * MainActivity. The tile's six fields are copied into a new VmInfo in the order its constructor
 * takes them, and the status is also passed to the popup separately.
 */
package app.preview;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.dialog.MoreMenuPopup;

import com.ralbenia.elcloud.MainActivity;

public final class TileVmMoreClickListener implements View.OnClickListener {
    public final TileAdapter activity;
    public final VmListItem item;
    public final ConstraintLayout layout;

    public TileVmMoreClickListener(TileAdapter adapter, VmListItem vmListItem, ConstraintLayout constraintLayout) {
        this.activity = adapter;
        this.item = vmListItem;
        this.layout = constraintLayout;
    }

    @Override
    public final void onClick(View view) {
        TileAdapter adapter = this.activity;
        VmListItem vmListItem = this.item;
        ConstraintLayout constraintLayout = this.layout;
        MoreMenuPopup moreMenuPopup = new MoreMenuPopup(adapter.context);
        VmInfo vmMenuItem = new VmInfo(vmListItem.vmId, vmListItem.vmName, vmListItem.vmAddress, vmListItem.vmStatus, vmListItem.vmExtra, vmListItem.vmLabel);
        // selectedVmStatus is set only after showVmMenu has been called.
        moreMenuPopup.showVmMenu(adapter.context, constraintLayout, vmMenuItem, false, vmListItem.vmStatus);
        ((MainActivity) adapter.context).selectedVmStatus = vmListItem.vmStatus;
    }
}
