package app.core.main;

import android.view.View;

import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

/** "Change password" on the user info screen: opens the password fields and their buttons. */
public final class ChangePwButtonListener implements View.OnClickListener {
    public final UserInfoFragment fragment;

    public ChangePwButtonListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.rootView.findViewById(R.id.change_pw_layout).setVisibility(View.VISIBLE);
        fragment.rootView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
    }
}
