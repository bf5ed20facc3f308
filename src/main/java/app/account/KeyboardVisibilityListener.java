/*
 * Hides the fragment's bottom navigation when the window's visible height drops sharply between
 * two layout passes, and shows it again when the height rises sharply. Each pass compares the new
 * height with the one stored on the pass before.
 */
package app.account;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralbenia.elcloud.UserInfoFragment;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Rect visibleFrame;
    public final UserInfoFragment fragment;
    public final View rootView;
    public int lastKeyboardHeight;

    public KeyboardVisibilityListener(final UserInfoFragment fragment, final View rootView) {
        this.visibleFrame = new Rect();
        this.fragment = fragment;
        this.rootView = rootView;

        lastKeyboardHeight = 0;
    }

    @Override
    public void onGlobalLayout() {
        // Only a change of more than 150 pixels counts. From 1800 to 1100 hides the bar (1800 >
        // 1250), from 1100 to 1800 shows it (1250 < 1800), and a change of 150 or less leaves it
        // as it is.
        int keyboardThreshold = 150;
        this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
        int currentHeight = this.visibleFrame.height();

        if (lastKeyboardHeight != 0) { // 처음 호출에서는 비교할 이전 높이가 없으므로 건너뜀
            if (lastKeyboardHeight > currentHeight + keyboardThreshold)
                this.fragment.bottomNavigation.setVisibility(View.GONE);
            else if (lastKeyboardHeight + keyboardThreshold < currentHeight)
                this.fragment.bottomNavigation.setVisibility(View.VISIBLE);
        }

        lastKeyboardHeight = currentHeight;
    }
}
