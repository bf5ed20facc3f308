/*
 * Pages a ViewPager over either VM entries or apps, creating one SlideViewFragment for each
 * position.
 */
package app.preview;

import androidx.fragment.app.Fragment;

import com.ralbenia.elcloud.main.SlideViewFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.cloud.request.ClientInfoRequest.AppInfo;
import app.cloud.request.GetUserInfoRequest;

import java.util.ArrayList;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * When non-null, tiles wins over items for both the count and the pages. VmInfosObserver sets
     * tiles, while GroupListObserver and PageCountObserver set items.
     */
    public ArrayList<GetUserInfoRequest.VmInfo> tiles;
    public ArrayList<AppInfo> items;

    public SlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // items must be set whenever tiles is null.
        return this.tiles != null ? this.tiles.size() : this.items.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (tiles != null) {
            return new SlideViewFragment(tiles.get(position));
        }
        return new SlideViewFragment(items.get(position));
    }
}
