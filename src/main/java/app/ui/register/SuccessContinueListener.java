package app.ui.register;

import android.content.Intent;
import android.view.View;

import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.register.SuccessRegisterActivity;

/** "Start" after registering: the wizard closes and the server list opens with the new server. */
public final class SuccessContinueListener implements View.OnClickListener {
    public final SuccessRegisterActivity activity;

    public SuccessContinueListener(SuccessRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.activityStack.finishAll();
        activity.startActivity(new Intent(activity.getApplicationContext(), ServerSelectActivity.class));
        activity.overridePendingTransition(0, 0);
    }
}
