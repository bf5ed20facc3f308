/*
 * When the new-password field gains focus, posts a ScrollToViewRunnable to the fragment's scroll
 * view with the confirmation field as the target, so the scroll runs after the focus event. Unlike
 * the confirmation listener, it passes the stored field rather than the focused view.
 */
package app.core.main;

import android.view.View;
import android.widget.TextView;

import app.account.ScrollToViewRunnable;
import com.ralbenia.elcloud.UserInfoFragment;

/** Entering the new password scrolls the confirmation field into view above the keyboard. */
public final class NewPasswordFocusListener implements View.OnFocusChangeListener {
    public final UserInfoFragment fragment;
    public final TextView confirmView;
    public final TextView newPasswordView;

    public NewPasswordFocusListener(UserInfoFragment fragment, TextView confirmView, TextView newPasswordView) {
        this.fragment = fragment;
        this.confirmView = confirmView;
        this.newPasswordView = newPasswordView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Losing focus posts nothing, so leaving the field keeps the current scroll position.
            fragment.scrollView.post(new ScrollToViewRunnable(fragment, confirmView, newPasswordView));
        }
    }
}
