/*
 * Handles the reply to a password change request. When the response code is "R00", it writes the
 * stored password string into the connection's user field and queues a database update on the
 * repository's shared executor. In every case it then dismisses the policy's dialog.
 */
package app.account;

import app.cloud.request.ChangePwdRequest;
import f.d.a.connection.ConnectionRepository;
import f.d.a.connection.ConnectionUpdateTask;
import app.connection.model.ConnectionBean;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;

public final class AccountSaveCallback implements ChangePwdRequest.ChangePwdListener {
    public final PasswordPolicy policy;

    public final ConnectionBean serverEntry;

    public final String password;

    public final ConnectionViewModel repository;

    public AccountSaveCallback(PasswordPolicy instance, ConnectionBean item, String pwd, ConnectionViewModel viewModel) {
        this.policy = instance;
        this.serverEntry = item;
        this.password = pwd;
        this.repository = viewModel;
    }

    @Override
    public void onResult(ChangePwdRequest.ChangePwdResponse response) {
        PasswordPolicy policy = this.policy;
        ConnectionBean entry = this.serverEntry;
        String password = this.password;
        ConnectionViewModel viewModel = this.repository;
        // Only "R00" changes and saves the entry. Any other code leaves the stored connection
        // untouched, yet the dialog below is still closed.
        if (response.code.equals("R00")) {
            entry.user = password;
            ConnectionRepository connectionRepository = viewModel.repository;
            // The update runs on the executor thread, so the in-memory entry is already changed
            // before the save finishes.
            ConnectionRepository.executor.execute(new ConnectionUpdateTask(connectionRepository, entry));
        }
        policy.dialog.dismiss();
    }
}
