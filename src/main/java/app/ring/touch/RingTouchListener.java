/*
 * Marks the ring pressed on each initial down and forwards every motion event to the ring's
 * gesture detector, returning false so the view still runs its own touch handling.
 */
package app.ring.touch;

import android.view.MotionEvent;
import android.view.View;

import com.ralbenia.rdplib.screen.elring.CElring;

public final class RingTouchListener implements View.OnTouchListener
{

    public final CElring ring;

    public RingTouchListener(CElring elRing)
    {
        this.ring = elRing;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        CElring ring = this.ring;

        int action = motionEvent.getAction();
        
        if(action == MotionEvent.ACTION_DOWN)
        {
            // Set only here on ACTION_DOWN and never cleared in this class.
            ring.ringPressed = true;
        }

        ring.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

}
