/*
 * Opens the app menu for the app shown on a slide page, anchored on the page's card layout.
 */
package app.preview;

import android.view.View;

import app.ui.dialog.MoreMenuPopup;
import com.ralbenia.elcloud.main.SlideViewFragment;

public final class SlideMoreClickListener implements View.OnClickListener {

    public final SlideViewFragment fragment;

    public SlideMoreClickListener(SlideViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        SlideViewFragment fragment = this.fragment;
        MoreMenuPopup menu = new MoreMenuPopup(fragment.getContext());

        // Copies code, name and group name from the page's storageInfo, in the same order
        // MoreButtonListener uses for list rows.
        ModeItem item = new ModeItem(
                fragment.storageInfo.code,
                fragment.storageInfo.name,
                fragment.storageInfo.groupName);

        // The popup is built with getContext but shown with requireActivity; true here where
        // MoreButtonListener passes false.
        menu.showAppMenu(
                fragment.requireActivity(),
                fragment.cardLayout,
                item,
                true);
    }
}
