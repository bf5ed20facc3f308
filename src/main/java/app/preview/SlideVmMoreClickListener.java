/*
 * Opens the VM menu for the VM shown on a slide page, anchored on the page's card, and records
 * that VM's status on MainActivity.
 */
package app.preview;

import android.view.View;

import app.ui.dialog.MoreMenuPopup;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.main.SlideViewFragment;

public final class SlideVmMoreClickListener implements View.OnClickListener {

    public final SlideViewFragment fragment;

    public SlideVmMoreClickListener(SlideViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        SlideViewFragment fragment = this.fragment;
        MoreMenuPopup menu = new MoreMenuPopup(fragment.getContext());

        // The page's vmId, name, OS name, status, memory size and disk size are copied in the
        // constructor's order.
        VmInfo vmInfo = new VmInfo(
                fragment.vmInfo.vmId,
                fragment.vmInfo.vmName,
                fragment.vmInfo.vmOSName,
                fragment.vmInfo.vmStatus,
                fragment.vmInfo.memorySizeMB,
                fragment.vmInfo.diskSizeMB);

        // The same vmStatus goes to showVmMenu and then into selectedVmStatus. getContext must
        // return a MainActivity for the cast to succeed.
        menu.showVmMenu(fragment.requireActivity(), fragment.cardLayout, vmInfo, true, fragment.vmInfo.vmStatus);
        ((MainActivity) fragment.getContext()).selectedVmStatus = fragment.vmInfo.vmStatus;
    }
}
