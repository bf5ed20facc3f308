/*
 * When the confirmation field gains focus, posts a ScrollToViewRunnable to the fragment's scroll
 * view with the view below and the focused field. The scroll therefore runs on a later pass of the
 * UI thread, not during the focus change.
 */
package app.core.main;

import android.view.View;
import android.widget.TextView;

import app.account.ScrollToViewRunnable;
import com.ralbenia.elcloud.UserInfoFragment;

/** Entering the confirmation scrolls down to the view below it (log out). */
public final class ConfirmPasswordFocusListener implements View.OnFocusChangeListener {
    public final UserInfoFragment fragment;
    public final TextView belowView;

    public ConfirmPasswordFocusListener(UserInfoFragment fragment, TextView belowView) {
        this.fragment = fragment;
        this.belowView = belowView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The focused view is cast to TextView, so this listener fits only text fields; losing
            // focus does nothing.
            fragment.scrollView.post(new ScrollToViewRunnable(fragment, belowView, (TextView) view));
        }
    }
}
