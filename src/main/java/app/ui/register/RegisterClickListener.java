package app.ui.register;

import android.content.Intent;
import android.view.View;

import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.register.DescriptionActivity;
import com.ralbenia.elcloud.register.SuccessRegisterActivity;
import f.d.a.connection.ConnectionInsertTask;
import f.d.a.connection.ConnectionRepository;

/**
 * "Save" at the end of the register wizard: the new server row (type, address, port, SSL and AGS
 * from the earlier steps, name and description from this one) is inserted and the success screen
 * opens.
 */
public final class RegisterClickListener implements View.OnClickListener {
    public final DescriptionActivity activity;

    public RegisterClickListener(DescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DescriptionActivity activity = this.activity;
        String name = activity.serverNameInput.getText().toString().trim();
        if (name.isEmpty()) {
            InfoDialog.showMessage(activity, activity.getString(R.string.alert_dialog_info_title), activity.getString(R.string.alert_not_server_name), false);
            return;
        }
        Intent extras = activity.getIntent();
        activity.serverType = extras.getStringExtra("serverType");
        activity.serverName = name;
        activity.serverDescription = activity.serverDescriptionInput.getText().toString().trim();
        // field names follow the columns they are stored in (see ConnectionDaoImpl)
        activity.serverRepo.controlType = activity.getString(R.string.astation).equals(activity.serverType) ? 0 : 1;
        activity.serverRepo.password = activity.serverName;
        activity.serverRepo.path = activity.serverDescription;
        activity.serverRepo.name = extras.getStringExtra("serverIp");
        activity.serverRepo.quality = Integer.parseInt(extras.getStringExtra("serverPort"));
        activity.serverRepo.audioEnabled = extras.getBooleanExtra("usedSSL", false);
        activity.serverRepo.videoEnabled = extras.getBooleanExtra("usedAGS", false);
        activity.serverRepo.autoConnect = false;
        ConnectionRepository repository = activity.viewModel.repository;
        ConnectionRepository.executor.submit(new ConnectionInsertTask(repository, activity.serverRepo));
        activity.startActivity(new Intent(activity.getApplicationContext(), SuccessRegisterActivity.class));
        activity.overridePendingTransition(0, 0);
    }
}
