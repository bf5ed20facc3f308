package app.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/** The extra-keys keyboard of the session (copy, paste, shift, function keys). */
public class SpecialKeyboard extends Keyboard {
    public SpecialKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
    }
}
