/*
 * Rebuilds the slide pager from a VM list whenever the observed LiveData changes, then binds the
 * VM at the saved position. The list is kept on the fragment as vmList and set as the adapter's
 * tiles, which puts SlidePagerAdapter in VM mode. While the fragment is not attached to an
 * activity, a delivery only logs isAdded.
 */
package app.preview;

import androidx.lifecycle.Observer;

import app.cloud.request.GetUserInfoRequest.VmInfo;
import app.log.ReleaseLogger;
import app.common.text.format.TextBuilder;
import com.ralbenia.elcloud.main.SlideModeFragment;

import java.util.ArrayList;

public final class VmInfosObserver implements Observer {

    public final SlideModeFragment fragment;

    public VmInfosObserver(SlideModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SlideModeFragment fragment = this.fragment;
        ArrayList<VmInfo> vmInfos = (ArrayList<VmInfo>) obj;

        ReleaseLogger.logInfo("vmInfos = " + vmInfos);

        if (fragment.getActivity() != null && fragment.isAdded()) {
            // Stored even when null, so a null delivery clears vmList but leaves the previous
            // pager showing.
            fragment.vmList = vmInfos;

            if (vmInfos != null) {
                fragment.pagerAdapter = new SlidePagerAdapter(fragment.getChildFragmentManager());
                fragment.pagerAdapter.tiles = fragment.vmList;

                fragment.viewPager.setAdapter(fragment.pagerAdapter);

                fragment.viewPager.setAnimationEnabled(true);
                fragment.viewPager.setFadeEnabled(true);
                fragment.viewPager.setFadeFactor(0.6f);
                // Applied after setAdapter, so the saved position refers to the new pages; the VM
                // bound below is the one at that same index.
                fragment.viewPager.setCurrentItem(fragment.position);
            }

            // No VM is bound when fragment.position is past the end of vmList, as with an empty list.
            if (vmInfos != null && fragment.position < vmInfos.size()) {
                fragment.bindVm(fragment.vmList.get(fragment.position));
            }
        } else {
            // Logged as an error because nothing in the fragment is updated on this path.
            ReleaseLogger.logError(TextBuilder
                    .start("isAdded() = ")
                    .append(fragment.isAdded())
                    .toString()
            );
        }
    }
}
