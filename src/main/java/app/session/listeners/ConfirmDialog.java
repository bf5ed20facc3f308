/*
 * Builds and shows a themed yes/no confirmation dialog from the cdialog layout. showConfirmDialog
 * inflates the layout, sets the title, wires each button to a wrapper listener that passes the
 * dialog and the button constant on to the caller's listener, hides the third button, then shows
 * the dialog and returns it. The timer field is shared with DialogDismissListener, which cancels
 * and clears it when the dialog is dismissed.
 */
package app.session.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

public class ConfirmDialog extends Dialog {
    public static final int DEFAULT_FLAG = 0;
    public TextView messageView = null;
    public TextView titleView = null;
    /**
     * DialogDismissListener cancels this and sets it back to null on dismissal; showConfirmDialog
     * leaves it null.
     */
    public AutoCloseTimer timer = null;

    /**
     * A CountDownTimer built with 0 total time and 0 interval whose callbacks do nothing.
     */
    public class AutoCloseTimer extends CountDownTimer {
        protected AutoCloseTimer() {
            super(0, 0);
        }

        public void onFinish() {
        }

        public void onTick(long millisUntilFinished) {
        }
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static ConfirmDialog showConfirmDialog(Context context, String title, String message, boolean cancelable, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, R.style.Dialog);
        String yesText = context.getString(R.string.alert_dialog_yes);
        String noText = context.getString(R.string.alert_dialog_no);
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.cdialog, null);
        ((TextView) inflate.findViewById(R.id.tv_title)).setText(title);
        // A button whose label resource resolves to null is hidden instead of being wired to a
        // listener.
        if (yesText != null) {
            ((Button) inflate.findViewById(R.id.btn_positive)).setText(yesText);
            ((Button) inflate.findViewById(R.id.btn_positive)).setOnClickListener(new PositiveButtonListener(confirmDialog, positiveListener));
        } else {
            inflate.findViewById(R.id.btn_positive).setVisibility(View.GONE);
        }
        if (noText != null) {
            ((Button) inflate.findViewById(R.id.btn_negative)).setText(noText);
            ((Button) inflate.findViewById(R.id.btn_negative)).setOnClickListener(new NegativeButtonListener(confirmDialog, negativeListener));
        } else {
            inflate.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        }
        // Only the yes and no buttons are used, so the third button is always hidden.
        inflate.findViewById(R.id.btn_other).setVisibility(View.GONE);
        confirmDialog.messageView = (TextView) inflate.findViewById(R.id.tv_message);
        // A null message hides the message view, so the dialog then shows only the title and the
        // buttons.
        if (message != null) {
            confirmDialog.messageView.setText(message);
        } else {
            confirmDialog.messageView.setVisibility(View.GONE);
        }
        // Setting the dismiss listener on each dialog means any timer it holds is stopped when the
        // dialog closes.
        confirmDialog.setOnDismissListener(new DialogDismissListener(confirmDialog));
        confirmDialog.setContentView(inflate);
        confirmDialog.setCancelable(cancelable);
        // The dialog is already showing when it is returned, so callers only keep the reference,
        // for example to dismiss it.
        confirmDialog.show();
        return confirmDialog;
    }
}
