package unnamed;

import android.view.View;

import com.ralbenia.elcloud.as.data.R;

import app.keyboard.SessionKeyboard;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves five buttons. actionId picks the action, and target must be a
 * SessionKeyboard for every id because each branch casts it.
 */
public final class ActionClickListener
implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public ActionClickListener(int n2, Object object) {
        this.actionId = n2;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        int n2 = this.actionId;
        if (n2 != 0) {
            if (n2 != 1) {
                if (n2 != 2) {
                    if (n2 != 3) {
                        if (n2 != 4) {
                            // Ids outside 0 to 4 end here. Throwing null raises a
                            // NullPointerException.
                            throw null;
                        }
                        // Switches between the function and the common key layout
                        SessionKeyboard sessionKeyboard = (SessionKeyboard)this.target;
                        // Both directions of the switch clear shiftPressed afterwards, so shift
                        // never carries over into the other layout.
                        if (sessionKeyboard.commonMode) {
                            sessionKeyboard.commonMode = false;
                            sessionKeyboard.showKeyboard();
                            ((SessionKeyboard)this.target).keyButton.setText(R.string.btn_key_function);
                            ((SessionKeyboard)this.target).setKeyboardFrameVisible(false);
                        } else {
                            sessionKeyboard.commonMode = true;
                            sessionKeyboard.hideKeyboard();
                            ((SessionKeyboard)this.target).keyButton.setText(R.string.btn_key_common);
                            SessionKeyboard.KeyboardLayout keyboardLayout = ((SessionKeyboard)this.target).keyboardLayout;
                            // keyboardLayout must be set before the common layout can be shown.
                            // Otherwise this throws before the frame becomes visible.
                            if (keyboardLayout == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("displayKeyboardWrapper");
                                throw null;
                            }
                            // The layout is loaded before displayKeyboard receives it.
                            keyboardLayout.loadLayout();
                            ((SessionKeyboard)this.target).displayKeyboard.setKeyboard(keyboardLayout.keyboard);
                            ((SessionKeyboard)this.target).setKeyboardFrameVisible(true);
                        }
                        ((SessionKeyboard)this.target).shiftPressed = false;
                        return;
                    }
                    ((SessionKeyboard)this.target).toggleAltKey();
                    return;
                }
                ((SessionKeyboard)this.target).sendWinKey(61);
                return;
            }
            ((SessionKeyboard)this.target).toggleCtrlKey();
            return;
        }
        ((SessionKeyboard)this.target).resetKeyboard();
    }
}
