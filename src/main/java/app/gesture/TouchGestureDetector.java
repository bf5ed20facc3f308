package app.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Turns a MotionEvent stream into tap, double-tap, long-press, scroll and fling callbacks. Timed
 * decisions are posted as SHOW_PRESS, LONG_PRESS and TAP messages to the detector's own handler.
 */
public class TouchGestureDetector
{

    /**
     * Times in milliseconds. A second down counts as a double tap only if it comes 40 to 400 ms
     * after the previous up.
     */
    private static final int LONGPRESS_TIMEOUT = 1000;
    private static final int TAP_TIMEOUT = 200;
    private static final int DOUBLE_TAP_TIMEOUT = 400;
    private static final int DOUBLE_TAP_MIN_TIME = 40;

    // constants for Message.what used by DetectorHandler
    private static final int SHOW_PRESS = 1;
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;

    /**
     * Slops are kept squared so distances can be compared without a square root.
     */
    public int touchSlopSquare;
    public int doubleTapSlopSquare;
    public int minFlingVelocity;
    public int maxFlingVelocity;

    public final GestureListener listener;
    public DoubleTapListener doubleTapListener;

    public boolean stillDown;
    public boolean deferConfirm;
    public boolean inLongPress;
    public boolean inTapRegion;
    public boolean longPressEnabled = true;

    public float downX, downY;
    public float prevX, prevY;

    public MotionEvent currentDown;
    public MotionEvent previousUp;

    public VelocityTracker velocityTracker;

    /**
     * The handler holds only a weak reference, so queued messages do not keep the detector alive.
     */
    public final Handler handler = new DetectorHandler(this);

    public TouchGestureDetector(Context context,GestureListener listener,Handler handler)
    {
        this.listener = listener;
        // Double-tap detection runs only when the listener also implements DoubleTapListener.
        // Without it, no TAP message is ever posted.
        if (listener instanceof DoubleTapListener)
        {
            this.doubleTapListener = (DoubleTapListener)listener;
        }

        // instanceof is false for null, so a null listener passes the check above and fails here.
        Objects.requireNonNull(listener, "OnGestureListener must not be null");
        this.longPressEnabled = true;

        int touchSlop, doubleTapSlop;
        // Without a context, the unscaled static defaults are used; with one, density-scaled
        // values. Example: a touch slop of 8 px gives a double-tap slop of 32 px, squared 64 and
        // 1024.
        if (context == null)
        {
            //noinspection deprecation
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = (int)(4.0f * touchSlop);
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        }
        else
        {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = (int)(4.0f * touchSlop);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Handles touch screen motion event.
     *
     * @param event The motion event.
     *
     * @return True if the {@link GestureListener} consumed the event,
     *         false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        boolean handled = false;

        // One tracker per gesture. It is recycled on UP and CANCEL and obtained again on the next
        // event.
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        // On POINTER_UP the lifting pointer is left out of the focus. Example: pointers at x 100,
        // 200 and 300 with 300 lifting give a focus x of 150. count is at least 2 there, so div is
        // never 0.
        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // center focus on all non-up pointers
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++)
        {
            if (skipIndex == i)
            {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        switch (action & MotionEvent.ACTION_MASK)
        {
            // A second finger resets the origin and drops pending show-press, long-press and tap,
            // so a multi-finger touch never yields a tap or long press. With inTapRegion false,
            // later moves scroll without slop.
            case MotionEvent.ACTION_POINTER_DOWN:
                downX = prevX = focusX;
                downY = prevY = focusY;
                handler.removeMessages(SHOW_PRESS);
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(TAP);
                deferConfirm = false;
                inTapRegion = false;
                // if a long press is ongoing, cancel it
                if (inLongPress)
                {
                    inLongPress = false;
                }
                break;

            // Resets the origin to the remaining pointers so the next MOVE does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                downX = prevX = focusX;
                downY = prevY = focusY;

                // check the dot product of current velocities.
                // if the pointer that left was opposing another velocity vector, clear.

                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int upIndex = event.getActionIndex();
                final int id1 = event.getPointerId(upIndex);
                final float x1 = velocityTracker.getXVelocity(id1);
                final float y1 = velocityTracker.getYVelocity(id1);
                for (int i = 0; i < count; i++)
                {
                    if (i == upIndex)
                    {
                        continue;
                    }

                    final int id2 = event.getPointerId(i);
                    final float x = x1 * velocityTracker.getXVelocity(id2);
                    final float y = y1 * velocityTracker.getYVelocity(id2);

                    // A negative dot product means the lifting pointer moved against another one,
                    // as in a pinch. Example: (100, 0) with (-50, 0) gives -5000. Clearing the
                    // tracker keeps that motion from becoming a fling.
                    final float dot = x + y;
                    if (dot < 0)
                    {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:

                // Possible double tap.
                if (doubleTapListener != null)
                {
                    // A pending TAP means the previous down-up was quick and its confirmation is
                    // not yet sent. Removing it withholds the single-tap confirm.
                    final boolean hadTapMessage = handler.hasMessages(TAP);
                    if (hadTapMessage)
                    {
                        handler.removeMessages(TAP);
                    }
                    // currentDown still holds the first tap's down here; it is replaced only
                    // below. Order matters.
                    if ((currentDown != null) && (previousUp != null) && hadTapMessage)
                    {
                        long deltaTime = event.getEventTime() - previousUp.getEventTime();
                        boolean isSamePointer = false;

                        // The TAP queued on the previous UP fires after 200 ms, so in practice a
                        // second down 250 ms after the up is no double tap, even though 250 is
                        // within 400.
                        if ((deltaTime <= DOUBLE_TAP_TIMEOUT) && (deltaTime >= DOUBLE_TAP_MIN_TIME))
                        {
                            // Coordinates are truncated before subtracting. Example: dx 20 and dy
                            // 20 give 800, under a slop square of 1024.
                            int deltaX = (int)currentDown.getX() - (int)event.getX();
                            int deltaY = (int)currentDown.getY() - (int)event.getY();
                            isSamePointer =
                                    ((deltaX * deltaX + deltaY * deltaY) < doubleTapSlopSquare);
                        }

                        if (isSamePointer)
                        {
                            // deferConfirm routes the following moves and the up to the double-tap
                            // callbacks and holds back show-press and long-press.
                            deferConfirm = true;
                            handled |= this.doubleTapListener.onDoubleTapEvent(event);
                        }
                    }

                    // This TAP is ignored if it fires while the finger is still down. If UP comes
                    // first, UP removes it and takes that as proof of a quick tap.
                    handler.sendEmptyMessageDelayed(TAP, TAP_TIMEOUT);
                }
                downX = prevX = focusX;
                downY = prevY = focusY;
                // The detector owns the copies obtained here and on UP, and recycles each before
                // replacing it.
                if (currentDown != null)
                {
                    currentDown.recycle();
                }
                currentDown = MotionEvent.obtain(event);
                inTapRegion = true;
                stillDown = true;
                inLongPress = false;

                if (longPressEnabled)
                {
                    handler.removeMessages(LONG_PRESS);
                    if (!deferConfirm)
                    {
                        // Timed from the event's down time, not from when it is handled.
                        handler.sendEmptyMessageAtTime(
                            LONG_PRESS, currentDown.getDownTime() + LONGPRESS_TIMEOUT);
                    }
                }
                if (!deferConfirm)
                {
                    handler.sendEmptyMessageAtTime(
                            SHOW_PRESS, currentDown.getDownTime() + TAP_TIMEOUT);
                }
                handled |= listener.onDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Once a long press has fired, moves are ignored until UP or CANCEL.
                if (inLongPress)
                {
                    break;
                }
                // Distances run from the last scroll origin to the current focus and are positive
                // when the focus moves left or up.
                final float scrollX = downX - focusX;
                final float scrollY = downY - focusY;
                handled = deferConfirm ? doubleTapListener.onDoubleTapEvent(event) : false;
                if (inTapRegion)
                {
                    // prevX and prevY change only on down events, so this is the distance from the
                    // touch origin. Example: a move of 3 and 4 gives 25, under 64, and stays a
                    // tap.
                    final int deltaX = (int)(focusX - prevX);
                    final int deltaY = (int)(focusY - prevY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    int slopSquare = deferConfirm ? doubleTapSlopSquare : touchSlopSquare;
                    // Leaving the tap region reports the whole distance as the first scroll and
                    // cancels tap, show-press and long press.
                    if (distance > slopSquare)
                    {
                        handled = deferConfirm
                            ? doubleTapListener.onDoubleTapScroll(currentDown, event, scrollX,
                            scrollY) : listener.onScroll(currentDown, event, scrollX, scrollY);
                        downX = focusX;
                        downY = focusY;
                        inTapRegion = false;

                        handler.removeMessages(TAP);
                        handler.removeMessages(SHOW_PRESS);
                        handler.removeMessages(LONG_PRESS);
                    }
                }
                else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1)
                {
                    handled = deferConfirm
                        ? doubleTapListener.onDoubleTapScroll(currentDown, event, scrollX,
                        scrollY) : listener.onScroll(currentDown, event, scrollX, scrollY);
                    downX = focusX;
                    downY = focusY;

                }
                break;

            case MotionEvent.ACTION_UP:
                stillDown = false;
                // Kept as previousUp for the next down's double-tap timing.
                MotionEvent currentUp = MotionEvent.obtain(event);
                // A TAP still pending means this up came within TAP_TIMEOUT of the down.
                boolean bTapAfterStill = handler.hasMessages(TAP);
                if (bTapAfterStill)
                {
                    handler.removeMessages(TAP);
                }
                handled = deferConfirm ? doubleTapListener.onDoubleTapEvent(event) : false;
                if (inLongPress)
                {
                    inLongPress = false;
                }
                else if (inTapRegion)
                {
                    // Sent on every up inside the tap region with no long press. The confirm
                    // follows only if the tap was quick.
                    handled = listener.onSingleTapUp(event);
                    if ((doubleTapListener != null) && bTapAfterStill)
                    {
                        // arg1 1 marks the second tap of a double tap, so the handler calls
                        // onDoubleTapConfirmed; 0 gives onSingleTapConfirmed. A new down within
                        // 200 ms removes it.
                        Message message =
                                handler.obtainMessage(TAP, deferConfirm ? 1 : 0, 0);
                        handler.sendMessageDelayed(message, DOUBLE_TAP_TIMEOUT / 2); // wait for second tap; so, delay
                    }
                }
                else
                {

                    // A fling uses only pointer index 0 and needs either axis to be faster than
                    // minFlingVelocity.
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int pointerId = event.getPointerId(0);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);
                    if ((Math.abs(velocityY) > minFlingVelocity)
                            || (Math.abs(velocityX) > minFlingVelocity))
                    {
                        handled = listener.onFling(currentDown, event, velocityX, velocityY);
                    }

                }
                if (previousUp != null)
                {
                    previousUp.recycle();
                }
                previousUp = currentUp;
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                deferConfirm = false;

                // TAP is left queued so the confirmation posted above survives.
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(SHOW_PRESS);
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(LONG_PRESS);
                handler.removeMessages(SHOW_PRESS);
                handler.removeMessages(TAP);
                // Never null here, because the tracker is obtained at the top of this method.
                velocityTracker.recycle();
                velocityTracker = null;
                deferConfirm = false;
                stillDown = false;
                inTapRegion = false;
                if (inLongPress)
                {
                    inLongPress = false;
                }
                break;

            default:
                break;
        }
        return handled;
    }

    /**
     * Interface definition for a callback to be invoked when a tap event occurs.
     */
    public interface DoubleTapListener
    {

        /**
         * Notified when a single-tap occurs.
         * <p>
         * Unlike {@link GestureListener#onSingleTapUp(MotionEvent)}, this
         * will only be called after the detector is confident that the user's
         * first tap is not followed by a second tap leading to a double-tap
         * gesture.
         *
         * @param e The down motion event of the single-tap.
         * @return true if the event is consumed, else false
         */
        boolean onSingleTapConfirmed(MotionEvent e);

        /**
         * Notified when a double-tap occurs.
         *
         * @param e The down motion event of the first tap of the double-tap.
         * @return true if the event is consumed, else false
         */
        boolean onDoubleTapConfirmed(MotionEvent e);

        /**
         * The event when double tap occurs.
         *
         * @param e The down, move, or up motion event that occurred during the double-tap.
         * @return true if the event is consumed, else false
         */
        boolean onDoubleTapEvent(MotionEvent e);

        /**
         * Fires when a scroll occurs with the second tap of a double tap gesture.
         *
         * @param e1 The first down motion event.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled since the last call to onScroll. This is NOT the distance between e1 and e2.
         * @param distanceY The distance along the Y axis that has been scrolled since the last call to onScroll. This is NOT the distance between e1 and e2.
         * @return true if the event is consumed, else false
         */
        boolean onDoubleTapScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /**
     * Interface definition for a callback to be invoked when a gesture event occurs.
     */
    public interface GestureListener
    {

        /**
         * Notified when a tap occurs with the down {@link MotionEvent} that triggered it. This will be triggered immediately for
         * every down event. All other events should be preceded by this.
         *
         * @param e The down motion event.
         */
        boolean onDown(MotionEvent e);

        /**
         * The user has performed a down {@link MotionEvent} and not performed a move or up yet. This event is commonly used
         * to provide visual feedback to the user to let them know that their action has been recognized i.e.
         * highlight an element.
         *
         * @param e The down motion event
         */
        void onShowPress(MotionEvent e);

        /**
         * Notified when a tap occurs with the up {@link MotionEvent} that triggered it.
         *
         * @param e The up motion event that completed the first tap
         * @return true if the event is consumed, else false
         */
        boolean onSingleTapUp(MotionEvent e);

        /**
         * Notified when a scroll occurs with the initial on down {@link MotionEvent} and the current move {@link MotionEvent}. The
         * distance in x and y is also supplied for convenience.
         *
         * @param e1 The first down motion event that started the scroll.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled since the last call to onScroll. This is NOT the distance between {@code e1} and {@code e2}.
         * @param distanceY The distance along the Y axis that has been scrolled since the last call to onScroll. This is NOT the distance between {@code e1} and {@code e2}.
         * @return true if the event is consumed, else false
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * Notified when a long press occurs with the initial on down {@link MotionEvent} that trigged it.
         *
         * @param e The initial on down motion event that started the longpress.
         */
        void onLongPress(MotionEvent e);

        /**
         * Notified of a fling event when it occurs with the initial on down {@link MotionEvent} and the matching up {@link MotionEvent}. The calculated
         * velocity in pixels per second along the x and y axis are also supplied for convenience.
         *
         * @param e1 The first down motion event that started the fling.
         * @param e2 The move motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second along the y axis.
         * @return true if the event is consumed, else false
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * A convenience class to extend when you only want to listen for a subset of all the gestures.
     * It implements {@link GestureListener#onDown(MotionEvent)} and
     * {@link GestureListener#onSingleTapUp(MotionEvent)}, both returning {@code false}.
     */
    public static abstract class SimpleGestureListener implements GestureListener, DoubleTapListener
    {

        /**
         * onTouchEvent keeps tracking state whatever onDown returns; the result only feeds its
         * return value.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return false;
        }
    }

    /**
     * Runs the detector's timed decisions on the Looper of the thread that built the detector.
     */
    public static class DetectorHandler extends Handler
    {
        public final WeakReference<TouchGestureDetector> owner;

        public DetectorHandler(TouchGestureDetector touchGestureDetector)
        {
            this.owner = new WeakReference<>(touchGestureDetector);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if ((owner == null) || (owner.get() == null))
            {
                return;
            }

            TouchGestureDetector gestureDetector = owner.get();

            switch (msg.what)
            {
                case SHOW_PRESS:
                    gestureDetector.listener.onShowPress(gestureDetector.currentDown);
                    break;
                case LONG_PRESS:
                    // A long press cancels the pending tap confirmation. inLongPress makes later
                    // moves ignored and makes UP skip the tap and fling.
                    gestureDetector.handler.removeMessages(TAP);
                    gestureDetector.inLongPress = true;
                    gestureDetector.listener.onLongPress(gestureDetector.currentDown);
                    break;

                case TAP:
                    // If the user's finger is still down, do not count it as a tap
                    if (!gestureDetector.stillDown)
                    {
                        if (gestureDetector.doubleTapListener != null)
                        {
                            if (msg.arg1 == 0)
                            {
                                gestureDetector.doubleTapListener.onSingleTapConfirmed(
                                    gestureDetector.currentDown);
                            }
                            else
                            {
                                gestureDetector.doubleTapListener.onDoubleTapConfirmed(
                                    gestureDetector.currentDown);
                            }
                        }
                    }
                    break;

                default:
                    // Only SHOW_PRESS, LONG_PRESS and TAP are ever posted.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

}
