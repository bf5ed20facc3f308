/*
 * View click handler that collapses the fragment's change-password and button layouts with
 * View.GONE, so they take no space. It hides the same views as CancelPasswordDialogListener, but
 * for a plain view tap with no dialog to close.
 */
package app.account;

import android.view.View;

import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

public final class HidePasswordLayoutListener implements View.OnClickListener {
    public final UserInfoFragment fragment;

    public HidePasswordLayoutListener(UserInfoFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onClick(View view) {
        UserInfoFragment fragment = this.fragment;
        fragment.rootView.findViewById(R.id.change_pw_layout).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
    }

}
