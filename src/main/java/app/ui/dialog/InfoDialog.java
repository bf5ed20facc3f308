/*
 * Builds and shows the app's custom dialogs: a notice with one button, a two-button info dialog
 * and a blocking loading overlay. configure inflates the notice layout, fills in the title,
 * message and button text, and returns the same dialog, which showMessage and showConfirm then
 * make cancelable or not and show. Button clicks reach the caller through the small adapter
 * classes, which forward the dialog itself so a listener can dismiss it. These dialogs close only
 * through such a listener or a cancel.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

public class InfoDialog extends AppCompatDialog {
    public static final int NO_RESULT = 0;

    public InfoDialog(Context context) {
        // Theme id 0 lets AppCompatDialog fall back to the context's default dialog theme.
        super(context, 0);
    }

    public final InfoDialog configure(Context context, String title, String message, String btnMsg, DialogInterface.OnClickListener listener) {
        // A fully transparent window background leaves the inflated layout's own background as all
        // that is seen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View dialogLayout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_notice, (ViewGroup) null);
        ((TextView) dialogLayout.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialogLayout.findViewById(R.id.dialogMessage)).setText(message);
        ((Button) dialogLayout.findViewById(R.id.btnText)).setText(btnMsg);
        // With no listener the button has no click handler, so tapping it does nothing and the
        // dialog can only close by cancel, if it is cancelable.
        if (listener != null) {
            ((Button) dialogLayout.findViewById(R.id.btnText)).setOnClickListener(new DialogNoticeAction(this, listener));
        }
        setContentView(dialogLayout);
        return this;
    }

    /**
     * Shows a non-cancelable overlay that plays a GIF; the caller must keep the returned dialog
     * and dismiss it, since back and outside taps do nothing.
     */
    public static AppCompatDialog showLoading(Context context) {
        AppCompatDialog loadingLayer = new AppCompatDialog(context, 0);
        loadingLayer.setCancelable(false);
        loadingLayer.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        loadingLayer.setContentView(R.layout.loading_page);
        loadingLayer.show();
        ImageView imageViewTarget = loadingLayer.findViewById(R.id.img_gif);
        Glide.with(context).asGif().load(R.raw.loading).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageViewTarget);
        return loadingLayer;
    }

    public static InfoDialog showMessage(Context context, String title, String message, boolean isCanCel) {
        InfoDialog messageDialog = new InfoDialog(context).configure(context, title, message, context.getString(R.string.btn_ok), DismissClickListener.INSTANCE);
        messageDialog.setCancelable(isCanCel);
        messageDialog.show();
        return messageDialog;
    }

    /**
     * The listener alone handles the OK tap, so it must dismiss the dialog itself; it receives the
     * dialog as its first argument.
     */
    public static InfoDialog showConfirm(Context context, String title, String message, DialogInterface.OnClickListener listener, boolean isCanCel) {
        InfoDialog confirmDialog = new InfoDialog(context).configure(context, title, message, context.getString(R.string.btn_ok), listener);
        confirmDialog.setCancelable(isCanCel);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Nothing is returned, so the buttons' listeners are the only way to dismiss this dialog when
     * isCancel is false.
     */
    public static void showInfo(Context context, String title, String message, String btnMsg, DialogInterface.OnClickListener listener, String otherMsg, DialogInterface.OnClickListener otherBtnListener, boolean isCancel) {
        InfoDialog recordDialog = new InfoDialog(context);
        recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View dialogLayout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_info, (ViewGroup) null);
        ((TextView) dialogLayout.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialogLayout.findViewById(R.id.dialogMessage)).setText(message);
        ((Button) dialogLayout.findViewById(R.id.btnText)).setText(btnMsg);
        // A null otherMsg removes the second button, and GONE leaves no space for it in the
        // layout.
        if (otherMsg == null) {
            dialogLayout.findViewById(R.id.btnOtherText).setVisibility(View.GONE);
        } else {
            ((Button) dialogLayout.findViewById(R.id.btnOtherText)).setText(otherMsg);
        }
        ((Button) dialogLayout.findViewById(R.id.btnText)).setOnClickListener(new DialogButtonAction(recordDialog, listener));
        // A second button that has text but no listener is shown yet ignores taps.
        if (otherBtnListener != null) {
            ((Button) dialogLayout.findViewById(R.id.btnOtherText)).setOnClickListener(new DialogOtherButtonAction(recordDialog, otherBtnListener));
        }
        recordDialog.setContentView(dialogLayout);
        recordDialog.setCancelable(isCancel);
        recordDialog.show();
    }
}
