/*
 * Play Core update callback that resumes an update already underway. When availability is 3, a
 * developer-triggered update in progress, it restarts the immediate flow (type 1) with the
 * activity's request code. Unlike IntroAutoLoginCallback, it does not check whether that type is
 * allowed.
 */
package app.account;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import com.ralbenia.elcloud.IntroActivity;

public final class IntroSessionCallback implements OnSuccessListener<AppUpdateInfo> {
    public final IntroActivity activity;

    public IntroSessionCallback(IntroActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void onSuccess(AppUpdateInfo p) {
        IntroActivity instance = this.activity;
        AppUpdateInfo session = p;
        if (session.updateAvailability() == 3) {
            try {
                instance.accountComponent.startUpdateFlowForResult(
                        session,
                        1,
                        instance,
                        instance.updateRequestCode
                );
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
