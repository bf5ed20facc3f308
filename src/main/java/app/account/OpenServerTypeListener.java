/*
 * A click handler that leaves the server-selection screen for the server-type screen without
 * animation.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.register.ServerTypeActivity;

public final class OpenServerTypeListener implements View.OnClickListener {
    public final ServerSelectActivity activity;

    public OpenServerTypeListener(ServerSelectActivity serverSelectActivity) {
        this.activity = serverSelectActivity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        Intent intent = new Intent(activity.getApplicationContext(), ServerTypeActivity.class);
        // NEW_TASK together with CLEAR_TASK starts ServerTypeActivity in a fresh task and drops
        // every activity of the old one, so Back cannot return to server selection.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
