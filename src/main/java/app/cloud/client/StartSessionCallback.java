package app.cloud.client;

import android.content.Intent;

import app.cloud.request.ClientInfoRequest;
import app.cloud.request.NLBRequest;
import app.connection.model.ConnectionBean;
import app.log.ElringType;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.screen.SessionActivity;

/**
 * The application server's answer to an app launch: on success the session screen opens and
 * runs the app (KEY.EXECUTE.CMD 201 with the app) with the input control and resolution saved in
 * the server row, otherwise the error is shown.
 */
public final class StartSessionCallback implements NLBRequest.NLBCallback {
    public final MainActivity activity;
    public final ClientInfoRequest.AppInfo appInfo;

    public StartSessionCallback(MainActivity activity, ClientInfoRequest.AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public void onResult(NLBRequest.NLBInfo info) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if (!info.isSuccess) {
            activity.handleVmResult(info.result, info.desc);
            return;
        }
        ConnectionBean row = activity.accountInfo;
        activity.manager.setElringType(row.host, "", row.getResolutionType(), ElringType.ELRING_NEWER);
        activity.manager.updateVmSettings(row.host, "", row.getPort(),
                row.inputWidth == null ? 0 : row.inputWidth, row.inputHeight == null ? 0 : row.inputHeight);
        Intent intent = new Intent(activity, SessionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("sessionInfo.userId", activity.accountInfo.host);
        intent.putExtra("sessionInfo.vmId", String.valueOf(appInfo.code));
        intent.putExtra("KEY.EXECUTE.CMD", 201);
        intent.putExtra("KEY.EXECUTE.DATA", appInfo);
        activity.startActivity(intent);
    }
}
