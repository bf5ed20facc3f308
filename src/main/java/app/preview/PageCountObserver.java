/*
 * Rebuilds the slide pager from the fragment's current app groups each time the observed integer
 * changes. Like GroupListObserver, it flattens every group's appList into one list and restores
 * fragment.position. It keeps that list only inside the new adapter, leaving storageList, the name
 * labels and the station layouts as they were.
 */
package app.preview;

import androidx.lifecycle.Observer;

import app.cloud.request.ClientInfoRequest.AppGroup;
import app.cloud.request.ClientInfoRequest.AppInfo;
import com.ralbenia.elcloud.main.SlideModeFragment;

import java.util.ArrayList;

public final class PageCountObserver implements Observer {

    public final SlideModeFragment fragment;

    public PageCountObserver(SlideModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SlideModeFragment fragment = this.fragment;
        @SuppressWarnings("unused")
        Integer pageCount = (Integer) obj;
        // A null itemList, as before any group list has been applied, leaves the current pager in
        // place.
        if (fragment.itemList != null) {
            fragment.pagerAdapter = new SlidePagerAdapter(fragment.getChildFragmentManager());
            ArrayList<AppInfo> items = new ArrayList<>();

            for (AppGroup group : fragment.itemList) {
                items.addAll(group.appList);
            }

            fragment.pagerAdapter.items = items;
            fragment.viewPager.setAdapter(fragment.pagerAdapter);

            // The same animation and fade settings as GroupListObserver, so a rebuilt pager looks
            // the same.
            fragment.viewPager.setAnimationEnabled(true);
            fragment.viewPager.setFadeEnabled(true);
            fragment.viewPager.setFadeFactor(0.6f);
            fragment.viewPager.setCurrentItem(fragment.position);
        }
    }
}
