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

import e.b.c.l_2;

import f.b.a.g_2;
import f.b.a.g_2$a;
import f.b.a.h_2;
import f.b.a.l.m_2;
import f.b.a.l.u.k_2;
import f.b.a.l.w.c.i_2;
import f.b.a.l.w.c.q;
import f.b.a.r.j_2;

import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

/**
 * Builds and shows the app's notice, info and loading dialogs. Each one gets a transparent window
 * background, so only the inflated layout's own background shows.
 */
public class InfoDialog extends l_2 {
    public static final int NO_RESULT = 0;

    public InfoDialog(Context context) {
        super(context, 0);
    }

    /**
     * Fills the dialog_notice layout, installs it as content and returns this. With a null
     * listener, the button gets no click handler at all.
     */
    public final InfoDialog configure(Context context, String title, String message, String btnMsg, DialogInterface.OnClickListener listener) {
        // ColorDrawable(0) is fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View dialogLayout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_notice, (ViewGroup) null);
        ((TextView) dialogLayout.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialogLayout.findViewById(R.id.dialogMessage)).setText(message);
        ((Button) dialogLayout.findViewById(R.id.btnText)).setText(btnMsg);
        if (listener != null) {
            ((Button) dialogLayout.findViewById(R.id.btnText)).setOnClickListener(new DialogNoticeAction(this, listener));
        }
        a().v(dialogLayout);
        return this;
    }

    /**
     * Shows a non-cancelable overlay that plays R.raw.loading into img_gif, and returns it. The
     * caller must dismiss it, since back presses cannot.
     */
    public static l_2 showLoading(Context context) {
        l_2 loadingLayer = new l_2(context, 0);
        loadingLayer.setCancelable(false);
        loadingLayer.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        loadingLayer.setContentView(R.layout.loading_page);
        loadingLayer.show();
        ImageView imageViewTarget = loadingLayer.findViewById(R.id.img_gif);
        h_2 with = f.b.a.b.d(context);
        Objects.requireNonNull(with);
        g_2 gifRequest = new g_2<>(with.g, with, f.b.a.l.w.g.c_2.class, with.h).a(h_2.f_4);
        gifRequest.J = R.raw.loading;
        gifRequest.M = true;
        Context requestContext = gifRequest.E;
        int signatureVersion = f.b.a.q.a.b;
        ConcurrentMap<String, m_2> versionKeys = f.b.a.q.b.a;
        String packageName = requestContext.getPackageName();
        m_2 versionKey = f.b.a.q.b.a.get(packageName);
        // The per-package key is built once and cached. putIfAbsent keeps whichever key was stored
        // first, so concurrent callers end up with the same key.
        if (versionKey == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = requestContext.getPackageManager().getPackageInfo(requestContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature", "Cannot resolve info for" + requestContext.getPackageName(), e);
                packageInfo = null;
            }
            // If the package info cannot be read, a random UUID is used instead of versionCode.
            // Because it is cached, it holds for the rest of the process.
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            versionKey = new f.b.a.q.d_2(version);
            m_2 existingKey = f.b.a.q.b.a.putIfAbsent(packageName, versionKey);
            if (existingKey != null) {
                versionKey = existingKey;
            }
        }
        // night-mode bits of the current configuration
        int uiNightMode = requestContext.getResources().getConfiguration().uiMode & 0x30;
        // Night-mode bits and version key are combined, so a change in either one gives a
        // different signature.
        f.b.a.q.a signature = new f.b.a.q.a(uiNightMode, versionKey);
        g_2 request = (g_2) gifRequest.a((f.b.a.p.e_2) new f.b.a.p.e_2().n(signature)).f(k_2.c);
        Objects.requireNonNull(request);
        j_2.a();
        Objects.requireNonNull(imageViewTarget, "Argument must not be null");
        f.b.a.p.a options;
        // The view's scale type picks a transform only when bit 2048 of request.e is clear,
        // request.r is set and the view has a scale type. Otherwise the request is used unchanged.
        if (!f.b.a.p.a.g(request.e, 2048) && request.r && imageViewTarget.getScaleType() != null) {
            switch (g_2$a.$SwitchMap$android$widget$ImageView$ScaleType[imageViewTarget.getScaleType().ordinal()]) {
                case 1:
                    options = request.c_5().h(f.b.a.l.w.c.l_2.c, new i_2());
                    break;
                case 2:
                    options = request.c_5().h(f.b.a.l.w.c.l_2.b, new f.b.a.l.w.c.j_2());
                    options.C = true;
                    break;
                case 3:
                case 4:
                case 5:
                    options = request.c_5().h(f.b.a.l.w.c.l_2.a, new q());
                    options.C = true;
                    break;
                case 6:
                    options = request.c_5().h(f.b.a.l.w.c.l_2.b, new f.b.a.l.w.c.j_2());
                    options.C = true;
                    break;
                default:
                    options = request;
                    break;
            }
        } else {
            options = request;
        }
        f.b.a.d_2 glideContext = request.H;
        Class transcodeClass = request.G;
        Objects.requireNonNull(glideContext.d);
        f.b.a.p.h.e_2 target;
        // A Bitmap transcode class gets one target kind and any Drawable subtype gets the other.
        // Every other class throws.
        if (Bitmap.class.equals(transcodeClass)) {
            target = new f.b.a.p.h.b(imageViewTarget);
        } else {
            if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                        + ", try .as*(Class).transcode(ResourceTranscoder)");
            }
            target = new f.b.a.p.h.d_2(imageViewTarget);
        }
        request.w(target, null, options, f.b.a.r.e_2.a);
        return loadingLayer;
    }

    /**
     * Message with a single OK button that only dismisses.
     */
    public static InfoDialog showMessage(Context context, String title, String message, boolean isCanCel) {
        InfoDialog messageDialog = new InfoDialog(context).configure(context, title, message, context.getString(R.string.btn_ok), DismissClickListener.INSTANCE);
        messageDialog.setCancelable(isCanCel);
        messageDialog.show();
        return messageDialog;
    }

    /**
     * Same layout as showMessage, but OK calls listener instead of dismissing. The listener has to
     * close the dialog itself, and a null listener leaves OK inert.
     */
    public static InfoDialog showConfirm(Context context, String title, String message, DialogInterface.OnClickListener listener, boolean isCanCel) {
        InfoDialog confirmDialog = new InfoDialog(context).configure(context, title, message, context.getString(R.string.btn_ok), listener);
        confirmDialog.setCancelable(isCanCel);
        confirmDialog.show();
        return confirmDialog;
    }

    /**
     * Two-button dialog built on dialog_info. A null otherMsg hides the second button (8 is
     * View.GONE). A null otherBtnListener leaves it without a handler. No reference is returned,
     * so the caller cannot dismiss it later.
     */
    public static void showInfo(Context context, String title, String message, String btnMsg, DialogInterface.OnClickListener listener, String otherMsg, DialogInterface.OnClickListener otherBtnListener, boolean isCancel) {
        InfoDialog recordDialog = new InfoDialog(context);
        recordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View dialogLayout = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_info, (ViewGroup) null);
        ((TextView) dialogLayout.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialogLayout.findViewById(R.id.dialogMessage)).setText(message);
        ((Button) dialogLayout.findViewById(R.id.btnText)).setText(btnMsg);
        if (otherMsg == null) {
            dialogLayout.findViewById(R.id.btnOtherText).setVisibility(8);
        } else {
            ((Button) dialogLayout.findViewById(R.id.btnOtherText)).setText(otherMsg);
        }
        ((Button) dialogLayout.findViewById(R.id.btnText)).setOnClickListener(new DialogButtonAction(recordDialog, listener));
        if (otherBtnListener != null) {
            ((Button) dialogLayout.findViewById(R.id.btnOtherText)).setOnClickListener(new DialogOtherButtonAction(recordDialog, otherBtnListener));
        }
        recordDialog.a().v(dialogLayout);
        recordDialog.setCancelable(isCancel);
        recordDialog.show();
    }
}
