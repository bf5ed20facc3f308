/*
 * Handles OK on the password-changed notice by dismissing the notice, then hiding the fragment's
 * change-password layout and its button layout. These are the same two views
 * ChangePwButtonListener makes visible.
 */
package app.account;

import android.content.DialogInterface;
import android.view.View;

import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

/** OK on "password changed": closes the notice and the change-password fields. */
public final class PasswordSuccessListener implements DialogInterface.OnClickListener {
    public final UserInfoFragment fragment;

    public PasswordSuccessListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // GONE also removes the views from the layout, so the space they took closes up.
        fragment.rootView.findViewById(R.id.change_pw_layout).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.button_layout).setVisibility(View.GONE);
    }
}
