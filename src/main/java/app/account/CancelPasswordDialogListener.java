/*
 * Dialog button handler that hides the change-password layout and the button layout in the
 * fragment's root view, then closes the dialog.
 */
package app.account;

import android.content.DialogInterface;
import android.view.View;

import com.ralbenia.elcloud.UserInfoFragment;
import com.ralbenia.elcloud.as.data.R;

public final class CancelPasswordDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoFragment fragment;

    public CancelPasswordDialogListener(UserInfoFragment instance) {
        this.fragment = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserInfoFragment fragment = this.fragment;
        // Both views are looked up by id on each click, so they must exist in the fragment's
        // inflated root view.
        fragment.rootView.findViewById(R.id.change_pw_layout)
                .setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.button_layout)
                .setVisibility(View.GONE);
        dialog.dismiss();
    }
}
