/*
 * Routes a click to one of five SessionKeyboard operations, chosen by the actionId fixed at
 * construction. Id 0 resets the keyboard, 1 toggles Ctrl, 2 sends a Win key with code 61, 3
 * toggles Alt, and 4 flips commonMode and swaps which key layout is shown.
 */
package app.keyboard;

import android.view.View;

import com.ralbenia.elcloud.as.data.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves five buttons of the session keyboard. actionId picks the action.
 */
public final class ActionClickListener
implements View.OnClickListener {
    /**
     * Read on every click; only values 0 to 4 lead to an action.
     */
    public final int actionId;
    /**
     * Shared keyboard whose flags and views every action reads or changes.
     */
    public final SessionKeyboard target;

    public ActionClickListener(int actionId, SessionKeyboard target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Each nested test peels off one id, and each matched branch returns at once, so exactly
        // one action runs per click.
        if (actionId != 0) {
            if (actionId != 1) {
                if (actionId != 2) {
                    if (actionId != 3) {
                        if (actionId != 4) {
                            // Any other id throws a NullPointerException, since Java throws that
                            // for throw null.
                            throw null;
                        }
                        // Switches between the function and the common key layout
                        SessionKeyboard sessionKeyboard = this.target;
                        // When common mode is on, it is turned off: the keyboard is shown, the
                        // button is set to the function label, and the keyboard frame is hidden.
                        if (sessionKeyboard.commonMode) {
                            sessionKeyboard.commonMode = false;
                            sessionKeyboard.showKeyboard();
                            this.target.keyButton.setText(R.string.btn_key_function);
                            this.target.setKeyboardFrameVisible(false);
                        } else {
                            // When common mode is off, it is turned on: the keyboard is hidden,
                            // the button is set to the common label, the layout is loaded into
                            // displayKeyboard, and the frame is shown.
                            sessionKeyboard.commonMode = true;
                            sessionKeyboard.hideKeyboard();
                            this.target.keyButton.setText(R.string.btn_key_common);
                            SessionKeyboard.KeyboardLayout keyboardLayout = this.target.keyboardLayout;
                            if (keyboardLayout == null) {
                                // An unset keyboardLayout raises Kotlin's uninitialized-property
                                // exception under the name displayKeyboardWrapper, so the
                                // following throw is never reached.
                                Intrinsics.throwUninitializedPropertyAccessException("displayKeyboardWrapper");
                                throw null;
                            }
                            // Called before keyboardLayout.keyboard is read on the next line.
                            keyboardLayout.loadLayout();
                            this.target.displayKeyboard.setKeyboard(keyboardLayout.keyboard);
                            this.target.setKeyboardFrameVisible(true);
                        }
                        // Runs after either branch, so every layout switch clears shift.
                        this.target.shiftPressed = false;
                        return;
                    }
                    this.target.toggleAltKey();
                    return;
                }
                this.target.sendWinKey(61);
                return;
            }
            this.target.toggleCtrlKey();
            return;
        }
        this.target.resetKeyboard();
    }
}
