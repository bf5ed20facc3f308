/*
 * Click handler that hands a tap to the hosting activity's back-press handling, so the view acts
 * like the system back button.
 */
package app.account;

import android.view.View;

import com.ralbenia.elcloud.UserInfoFragment;

public final class BackPressClickListener implements View.OnClickListener {
    public final UserInfoFragment fragment;

    public BackPressClickListener(UserInfoFragment userInfoFragment) {
        this.fragment = userInfoFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
