/*
 * Binds a newly connected session to the activity and lays out the remote desktop. The activity
 * becomes both the UI and the channel listener of the shared session state, and the surface is
 * refreshed. The view is then scaled so the whole desktop fits, and it is centered. It brings the
 * view to front unless the soft keyboard is up and redraws it, then reapplies the activity's
 * control mode when an E-Ring exists and the mode differs from the view's.
 */
package app.session.listeners;

import android.graphics.Bitmap;

import android.content.Context;

import com.ralbenia.rdplib.screen.SessionActivity;
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView;

import app.log.ReleaseLogger;
import app.session.SessionState;

public final class ConnectionSuccessTask implements Runnable {

    public final Context context;
    public final SessionActivity.SessionEventReceiver holder;

    public ConnectionSuccessTask(SessionActivity.SessionEventReceiver holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void run() {

        holder.activity.ready = true;

        // 연결 성공
        ReleaseLogger.logDebug("OnConnectionSuccess");

        SessionActivity activity = holder.activity;
        ReleaseLogger.logInfo("bindSession called");
        SessionState sessionState = SessionActivity.sessionState;
        sessionState.uiEventListener = activity;
        sessionState.chEventListener = activity;
        activity.sessionView.updateSurface(sessionState);

        // Fit the remote desktop into the view and center it
        SessionView view = activity.sessionView;
        view.updateViewSize();
        Bitmap desktop = view.sessionDrawable.getBitmap();
        float desktopWidth = desktop.getWidth();
        float desktopHeight = desktop.getHeight();
        // The smaller ratio makes both axes fit: a 1920x1080 desktop in a 1000x800 view gives
        // min(0.5208, 0.7407) = 0.5208.
        float fitScale = Math.min(view.viewWidth / desktopWidth, view.viewHeight / desktopHeight);
        view.minScale = fitScale;
        view.scaleFactor = fitScale;
        // The scale was just set equal to minScale, so the gesture map is updated with the zoomed
        // flag false.
        view.gestureHandler.updateMap(view.screenControlMode, view.scaleFactor > view.minScale);
        view.viewportY = 0;
        view.viewportX = 0;

        float scaledHeight = desktopHeight * view.scaleFactor;
        if (scaledHeight < view.viewHeight) {
            // The margin is computed in screen pixels and then divided by the scale to get desktop
            // units: at 0.5208, scaled height 562.5 gives (800 - 562.5) / 2 cast to 118, then 118
            // / 0.5208 cast to 226.
            view.viewportY = (int) ((view.viewHeight - scaledHeight) / 2.0F);
            view.viewportY = (int) (view.viewportY / view.scaleFactor);
        }

        float scaledWidth = desktopWidth * view.scaleFactor;
        if (scaledWidth < view.viewWidth) {
            // The same centering is applied horizontally; with the example above the scaled width
            // is 1000, which is not less than the view width, so viewportX stays 0.
            view.viewportX = (int) ((view.viewWidth - scaledWidth) / 2.0F);
            view.viewportX = (int) (view.viewportX / view.scaleFactor);
        }

        ReleaseLogger.logInfo("mScaleFactor : " + view.scaleFactor);
        // Brought to front only while the keyboard is not shown.
        if (!TKeyboardTextView.imeShown) {
            view.bringToFront();
        }
        view.invalidate();

        SessionActivity owner = holder.activity;
        if (owner.elring != null) {
            int mode = owner.controlMode;
            if (mode != owner.sessionView.screenControlMode && owner.sessionView != null) {
                owner.setControlMode(mode);
            }
        }
    }
}
