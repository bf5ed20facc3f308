package app.session.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that marks the session view's ring as pressed on ACTION_DOWN (action 0) and
 * returns false there, so the down event is not consumed. Every other action returns true, which
 * consumes it.
 */
public final class RingTouchListener implements View.OnTouchListener {
    public final SessionView sessionView;

    public RingTouchListener(SessionView sessionView) {
        this.sessionView = sessionView;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SessionView sessionView = this.sessionView;
        int action = motionEvent.getAction();
        if (action != 0) {
            return true;
        }
        sessionView.ring.setRingPressed(true);
        return false;
    }
}
