/*
 * Scrolls the fragment's scroll view vertically by the gap between the bottom edges of two text
 * views.
 */
package app.account;

import android.widget.TextView;

import com.ralbenia.elcloud.UserInfoFragment;

public final class ScrollToViewRunnable implements Runnable {
    public final UserInfoFragment fragment;
    public final TextView topView;
    public final TextView bottomView;

    public ScrollToViewRunnable(UserInfoFragment fragment, TextView topView, TextView bottomView) {
        this.fragment = fragment;
        this.topView = topView;
        this.bottomView = bottomView;
    }

    @Override
    public final void run() {
        // With topView's bottom at 900 and bottomView's at 600, this scrolls down 300; a negative
        // gap scrolls up.
        this.fragment.scrollView.smoothScrollBy(0, this.topView.getBottom() - this.bottomView.getBottom());
    }
}
