/*
 * Connects to the VM shown on a slide page when its connect button is clicked, by passing that
 * page's vmId to MainActivity.connectVm.
 */
package app.preview;

import android.view.View;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.main.SlideViewFragment;

public final class SlideConnectClickListener implements View.OnClickListener {

    public final SlideViewFragment fragment;

    public SlideConnectClickListener(SlideViewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * requireActivity throws IllegalStateException if the page is no longer attached to an
     * activity.
     */
    @Override
    public final void onClick(View v) {
        ((MainActivity) this.fragment.requireActivity()).connectVm(this.fragment.vmInfo.vmId);
    }
}
