/*
 * Handles a slide page's next button. A page holding an AppGroup advances the shared selection,
 * and any other page starts a client session for its app.
 */
package app.preview;

import android.view.View;

import app.cloud.request.ClientInfoRequest.AppGroup;
import app.cloud.request.ClientInfoRequest.AppInfo;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.main.SlideViewFragment;

public final class SlideNextClickListener implements View.OnClickListener {

    public final SlideViewFragment fragment;

    public SlideNextClickListener(SlideViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SlideViewFragment fragment = this.fragment;
        // For a group, backPressCount rises by one and is posted to selectedIndex, so a count of 2
        // sends 3 to its observers. Any other item is cast to AppInfo, so a page must hold one of
        // these two types.
        if (fragment.item instanceof AppGroup) {
            MainActivity activity = (MainActivity) fragment.requireActivity();
            MainViewModel viewModel = activity.vmListViewModel;
            activity.backPressCount++;
            viewModel.selectedIndex.setValue(activity.backPressCount);
        } else {
            ((MainActivity) fragment.requireActivity()).startClientSession((AppInfo) fragment.item);
        }
    }
}
