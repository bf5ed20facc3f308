package shared.client.app;

import android.content.Intent;
import android.view.View;

import com.ralbenia.elcloud.EmptyServerActivity;
import com.ralbenia.elcloud.register.ServerTypeActivity;

/** "Register" on the empty server list: starts the register wizard with the server type. */
public final class RegisterClickListener implements View.OnClickListener {
    public final EmptyServerActivity activity;

    public RegisterClickListener(EmptyServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity.getApplicationContext(), ServerTypeActivity.class));
        activity.overridePendingTransition(0, 0);
    }
}
