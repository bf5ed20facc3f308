/*
 * Reacts to each global layout pass of the session screen. It first re-places the E-Ring at its
 * stored position and size. It then measures the soft keyboard height as the gap between the
 * viewport height and the visible window frame. When that height changes while the menu key frame
 * is visible, it remembers the viewport offset and lifts the E-Ring so the touch point stays above
 * the keyboard. When the frame is hidden and the height is zero, it restores the offset and moves
 * the ring back to the touch point. scratchInt carries the measured height from one pass to the
 * next.
 */
package app.session.listeners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ralbenia.rdplib.screen.SessionActivity;
import com.ralbenia.rdplib.screen.elring.CElring;

import app.keyboard.SessionKeyboard;
import app.log.ReleaseLogger;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SessionActivity activity;

    public KeyboardLayoutListener(SessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {

        // E-Ring
        if (activity.elring != null && activity.elring.getWidth() > 0) {
            CElring elring = activity.elring;
            ReleaseLogger.logDebug("updateView()");
            int x = elring.ringLeft;
            int y = elring.ringTop;
            // placeRing takes left, top, right and bottom, so the stored width and height are
            // added to the origin.
            elring.placeRing(x, y, elring.ringWidth + x, elring.ringHeight + y);
        }

        // Keyboard
        if (activity.sessionView == null) return;
        SessionKeyboard keyboard = activity.displayKeyboard;

        if (keyboard.viewport == null) return;

        Rect r = new Rect();
        keyboard.viewFrame.getWindowVisibleDisplayFrame(r);
        int screen_height = keyboard.viewport.getHeight();
        int tempKeyboardHeight = keyboard.scratchInt;
        // The previous height is kept in tempKeyboardHeight, so the moves below only happen when
        // the reading changes.
        keyboard.scratchInt = Math.abs(screen_height - r.height());
        int last_x = (int) keyboard.getKeyboardState().touchStartX;
        int last_y = (int) keyboard.getKeyboardState().touchStartY;
        float mult = keyboard.viewport.getScaleFactor();
        int rowHeight = keyboard.commonKeyRow.getMeasuredHeight();

        ReleaseLogger.logVerbose("adjustForKeyboard() " +
                "last_y : " + last_y + " / screen_height : " + screen_height + " / keyboard_height : " + keyboard.scratchInt);

        // A zero reading while the menu key frame is still visible keeps the old height, so no
        // change is seen and the ring is not moved back.
        if (keyboard.menuKeyFrame.getVisibility() == View.VISIBLE && keyboard.scratchInt == 0) {
            keyboard.scratchInt = tempKeyboardHeight;
        }

        if (tempKeyboardHeight != keyboard.scratchInt) {

            //Keyboard Up
            if (keyboard.menuKeyFrame.getVisibility() == View.VISIBLE && keyboard.scratchInt > 0) {

                // The offset is saved only once. Zero means nothing is stored, and the
                // keyboard-down branch resets it to zero after restoring.
                if (keyboard.savedViewportY == 0) {
                    keyboard.savedViewportY = keyboard.viewport.getViewportY();
                }

                int mt = 0;
                int keyboard_top = screen_height - keyboard.scratchInt;

                //E-Ring on Keyboard
                if (last_y > keyboard_top) {
                    // When the touch point lies under the keyboard top, the lift is the overlap
                    // plus one key row plus 50; for example, row 100, top 1200 and touch 1300 give
                    // 250.
                    int ysize = (rowHeight + (last_y - keyboard_top)) + 50;

                    ReleaseLogger.logVerbose("Keyboard Screen UP1 : " + ysize);

                    mt = (int) (ysize / mult);
                } else {

                    int gap = keyboard_top - last_y;
                    // When the touch is above the keyboard but closer than one row, only the
                    // missing part plus 50 is added; with a gap of a row or more, mt stays 0.
                    if (gap < rowHeight) {
                        int ysize = (rowHeight - gap) + 50;

                        ReleaseLogger.logVerbose("Keyboard Screen UP2 : " + ysize);

                        mt = (int) (ysize / mult);
                    }
                }

                // Back to screen pixels at the view's scale: ysize 250 with mult 0.5 gives mt 500 and
                // marginTop 250.
                int marginTop = (int) (mt * mult);
                SessionActivity owner = keyboard.session;
                float elringX = keyboard.getKeyboardState().touchStartX;
                // The new ring y subtracts the viewport's extra height and the lift from the
                // original touch y; the ring moves only when controlMode is 1.
                float elringY = keyboard.getKeyboardState().touchStartY - keyboard.viewport.getExtraHeightInSession() - marginTop;
                if (owner.controlMode == 1) {
                    CElring elring = owner.elring;
                    if (elring != null) {
                        elring.moveTo(elringX, elringY);
                    }
                }
            }

            //Keyboard Down
            if (keyboard.menuKeyFrame.getVisibility() != View.VISIBLE && keyboard.scratchInt == 0) {
                // Restores the offset saved when the keyboard came up; if none was saved, this
                // sets it to 0.
                keyboard.viewport.setViewportY(keyboard.savedViewportY);
                keyboard.savedViewportY = 0;
                SessionActivity owner = keyboard.session;
                if (owner.controlMode == 1) {
                    CElring elring = owner.elring;
                    if (elring != null) {
                        elring.moveTo(last_x, last_y);
                    }
                }
            }
        }

    }
}
