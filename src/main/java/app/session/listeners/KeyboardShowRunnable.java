/*
 * Shows the soft keyboard for the session when no hardware keyboard is attached. It reads the
 * device configuration through the session keyboard's session, and when the IME is not yet shown
 * and commonMode is off, it marks a refresh as pending, makes the key rows visible, opens the IME
 * and saves the viewport's Y position. The idle timer is reset on every run that has no hardware
 * keyboard.
 */
package app.session.listeners;

import android.content.res.Resources;

import com.ralbenia.rdplib.screen.SessionActivity;
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView;

import app.keyboard.SessionKeyboard;

public final class KeyboardShowRunnable implements Runnable {
    public final SessionActivity.ChannelCallback activityHolder;

    public KeyboardShowRunnable(SessionActivity.ChannelCallback handler) {
        this.activityHolder = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionActivity.ChannelCallback handler = this.activityHolder;
        Resources resources = handler.activity.displayKeyboard.session.getResources();
        // 2 is a hardware qwerty keyboard; the soft keyboard is only shown without one
        boolean hasHardwareKeyboard = resources.getConfiguration().keyboard == 2;
        if (!hasHardwareKeyboard) {
            SessionKeyboard sessionKeyboard = handler.activity.displayKeyboard;
            // Skipped when the IME is already up or commonMode is on, so repeated runs do not show
            // the rows twice or save the viewport again.
            if (!TKeyboardTextView.imeShown && !sessionKeyboard.commonMode) {
                sessionKeyboard.refreshPending = true;
                sessionKeyboard.setKeyRowsVisible(true);
                sessionKeyboard.keyboardText.showIme();
                // 0 means no position is saved yet, so an earlier saved position is kept; a saved
                // position that is itself 0 is read again next time.
                if (sessionKeyboard.savedViewportY == 0) {
                    SessionView sessionView = sessionKeyboard.viewport;
                    if (sessionView != null) {
                        sessionKeyboard.savedViewportY = sessionView.getViewportY();
                    }
                }
            }
            // Runs even when the keyboard was already showing, but not when a hardware keyboard is
            // attached.
            SessionActivity.resetIdleTimer(handler.activity);
        }
    }
}
