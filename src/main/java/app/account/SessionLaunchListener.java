/*
 * Handles the reply to a VM assignment request. On code R00 it opens the remote session screen for
 * the assigned VM and closes the main activity's progress dialog. Any other code goes to
 * handleVmResult.
 */
package app.account;

import android.content.Intent;

import app.cloud.request.AssignVmRequest;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.screen.SessionActivity;

public final class SessionLaunchListener implements AssignVmRequest.AssignVmListener {
    public final MainActivity activity;

    public SessionLaunchListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onEvent(AssignVmRequest.AssignVMResponse assignVMResponse) {
        // The reply's code must not be null, because equals is called on it.
        if (assignVMResponse.code.equals("R00")) {
            String assignedVmId = assignVMResponse.vmId;
            Intent sessionIntent = new Intent(activity, SessionActivity.class);
            // If a SessionActivity is already in the task, CLEAR_TOP removes the activities above
            // it.
            sessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The session's user id comes from the account's host, and the VM id comes from the
            // reply.
            sessionIntent.putExtra("sessionInfo.userId", activity.accountInfo.host);
            sessionIntent.putExtra("sessionInfo.vmId", assignedVmId);
            activity.startActivity(sessionIntent);
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
                // Both R00 paths return, so handleVmResult is reached only for other codes.
                return;
            }
            return;
        }
        activity.handleVmResult(assignVMResponse.code, assignVMResponse.desc);
    }
}
