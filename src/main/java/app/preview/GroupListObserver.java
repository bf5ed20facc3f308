/*
 * Rebuilds the slide pager from a list of app groups whenever the observed LiveData changes. It
 * flattens every group's appList, in group order, into the fragment's storageList, hands that list
 * to a new SlidePagerAdapter and restores the fragment's saved page position. It then swaps the
 * visible station layout and fills the app and group name labels for the current page. The list is
 * applied only while the fragment is attached to an activity.
 */
package app.preview;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.main.SlideModeFragment;

import app.cloud.request.ClientInfoRequest.AppGroup;
import app.cloud.request.ClientInfoRequest.AppInfo;
import app.log.ReleaseLogger;

import java.util.ArrayList;

public final class GroupListObserver implements Observer {

    public final SlideModeFragment fragment;

    public GroupListObserver(SlideModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SlideModeFragment fragment = this.fragment;
        ArrayList<AppGroup> groups = (ArrayList<AppGroup>) obj;

        // Logged before the check, so every delivery is recorded whether or not it is applied.
        ReleaseLogger.logInfo("isAdded() = " + fragment.isAdded());

        FragmentActivity activity = fragment.getActivity();
        // Both conditions are needed because getChildFragmentManager throws on a fragment that is
        // not attached, and the view updates below belong to a live fragment.
        if (activity != null && fragment.isAdded()) {
            fragment.itemList = groups;
            // A new adapter each time, so the pager builds its pages from this list rather than
            // the previous one.
            fragment.pagerAdapter = new SlidePagerAdapter(fragment.getChildFragmentManager());

            fragment.storageList = new ArrayList<>();
            for (AppGroup group : fragment.itemList) {
                fragment.storageList.addAll(group.appList);
            }

            fragment.pagerAdapter.items = fragment.storageList;
            fragment.viewPager.setAdapter(fragment.pagerAdapter);

            fragment.viewPager.setAnimationEnabled(true);
            fragment.viewPager.setFadeEnabled(true);
            fragment.viewPager.setFadeFactor(0.6f);
            // Applied after setAdapter so the position indexes the new pages; for example, a saved
            // position of 2 opens the third app of the flattened list.
            fragment.viewPager.setCurrentItem(fragment.position);

            // astationLayout replaces dstationLayout as soon as a group list is applied, even when
            // that list holds no apps.
            fragment.rootView.findViewById(R.id.dstationLayout).setVisibility(View.GONE);
            fragment.rootView.findViewById(R.id.astationLayout).setVisibility(View.VISIBLE);

            // The labels keep their text when fragment.position is past the end of storageList,
            // as with an empty list.
            if (fragment.position < fragment.storageList.size()) {
                AppInfo info = fragment.storageList.get(fragment.position);
                fragment.appNameView.setText(info.name);
                fragment.groupNameView.setText(info.groupName);
            }
        }
    }
}
