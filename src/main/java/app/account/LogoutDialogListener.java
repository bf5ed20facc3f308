/*
 * Logs out after the user confirms. It clears the stored account's auto-connect flag and user,
 * removes the saved default server name, persists the account, and then replaces the current
 * screen with the server selection screen.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.UserInfoFragment;

public final class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoFragment fragment;

    public LogoutDialogListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UserInfoFragment uif = this.fragment;
        ConnectionBean currentAccount = uif.userInfo;
        // Both fields are cleared before saveConnection below. Because autoConnect is now false,
        // TestTypeServerListObserver sends this server to LoginActivity instead of connecting
        // directly.
        currentAccount.autoConnect = false;
        currentAccount.user = "";
        SharedPreferences sp = uif.getContext().getSharedPreferences("LINKER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // This is the same "LINKER" key that ServerListAdapter reads to mark a row as the default.
        editor.remove("defaultServerName");
        editor.apply();
        uif.viewModel.saveConnection(uif.userInfo);
        Intent intent = new Intent(uif.getContext().getApplicationContext(), ServerSelectActivity.class);
        {
            uif.startActivity(intent);
            // Calling overridePendingTransition(0,0) right after finish switches screens without
            // an animation.
            uif.getActivity().finish();
            uif.getActivity().overridePendingTransition(0,0);
            dialog.dismiss();
        }
    }
}
