/*
 * Hosts one remote desktop session on Android. onCreate finds the session from the user and VM ids
 * in the launch intent, builds the tab bar, elring pointer, rudder buttons and keymaps, and
 * registers a receiver for connection events. setSessionConnect then builds the SessionView, wires
 * the on-screen keyboard to it and creates four virtual channels. LibFreeRDP calls back into the
 * activity: settings and resize calls allocate the frame bitmap, graphics updates copy pixels into
 * it and queue redraws through UiHandler, and channel messages go to the channel registry. Many
 * methods read the static sessionState, so it must be set before any view is built. When stopped
 * without finishing, the activity binds SessionService for a 300-second countdown that ends the
 * session on timeout, and onResume undoes that binding.
 */
package com.ralbenia.rdplib.screen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralbenia.rdplib.LibFreeRDP;
import com.ralbenia.rdplib.screen.elring.CElring;
import com.ralbenia.rdplib.screen.keyboard.TKeyboardTextView;

import app.log.ElringType;
import app.log.ProductType;
import app.log.ReleaseLogger;
import app.log.SessionOptions;
import app.log.VmSessionManager;
import app.session.channel.ChannelCommandHandler;
import app.session.channel.ChannelManager;
import app.session.channel.Packet;
import app.rdp.channel.FileTransferChannel;
import app.rdp.channel.ShellChannel;
import app.rdp.channel.TpaChannel;
import app.rdp.channel.TpdChannel;
import app.list.RunningAppCallback;
import app.list.RunningAppListDialog;
import app.cloud.request.ClientInfoRequest;
import app.session.SessionInfo;
import app.session.SessionRegistry;
import app.session.SessionState;
import app.session.listeners.ConfirmDialog;
import app.session.listeners.ConnectRunnable;
import app.session.listeners.ConnectionErrorTask;
import app.session.listeners.ConnectionFailureTask;
import app.session.listeners.ConnectionSuccessTask;
import app.session.listeners.DialogOpenListener;
import app.session.listeners.DisconnectConfirmListener;
import app.session.listeners.DisconnectRunnable;
import app.session.listeners.DismissDialogListener;
import app.session.listeners.DisplayInfo;
import app.session.listeners.InputController;
import app.session.listeners.KeyboardShowRunnable;
import app.session.listeners.KeyboardLayoutListener;
import app.session.listeners.OpenDrawerListener;
import app.session.listeners.ProgressCancelListener;
import app.session.listeners.ReconnectPostRunnable;
import app.session.listeners.ReconnectTask;
import app.session.listeners.RudderBackListener;
import app.session.listeners.RudderDownClickListener;
import app.session.listeners.RudderEnterClickListener;
import app.session.listeners.RudderLeftListener;
import app.session.listeners.RudderRightClickListener;
import app.session.listeners.RudderUpListener;
import app.session.listeners.RunningAppListListener;
import app.session.listeners.ScreenshotSaveTask;
import app.session.listeners.SessionLayoutListener;
import app.session.listeners.SessionTimeoutTimer;
import app.session.listeners.SessionView;
import app.keyboard.KeyMapper;
import app.keyboard.Keymap;
import app.keyboard.KeymapException;
import app.keyboard.SessionKeyboard;
import session.tabbar.TabBarLayout;
import session.tabbar.TabBarListener;
import session.tabbar.TabItem;
import app.keyboard.ActionClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Stack;

/**
 * Serves as the LibFreeRDP session callback, custom channel listener and session host together.
 * onCreate stores this instance in LibFreeRDP.sessionHost and onDestroy clears it.
 */
public class SessionActivity extends AppCompatActivity implements LibFreeRDP.SessionCallback, LibFreeRDP.CustomChannelListener, LibFreeRDP.SessionHost {

    /**
     * Registered at the end of onCreate's setup for the connection event action. It is
     * unregistered in onDestroy after super.onDestroy().
     */
    public SessionEventReceiver eventReceiver;

    /**
     * Built in onCreate from the app's external Documents folder and the VM id, so vmId "vm7"
     * gives ".../screen_capture_vm7.png".
     */
    public String screenCapturePath;
    /**
     * Filled by loadKeymaps from string arrays. toastHandler indexes them with msg.arg2, so arg2
     * must be a valid index into the chosen array.
     */
    public String[] imeModeNames;
    public String[] languageModeNames;

    /**
     * Created in onCreate only after initSessionViews has run. setSessionConnect,
     * onConfigurationChanged and onPause dereference it without a null check, so they depend on
     * onCreate having reached that line.
     */
    public SessionKeyboard displayKeyboard;
    public boolean screenFlag;

    /**
     * Static, so every instance of this activity shares it. setRudderVisible writes it and
     * refreshRudderRunnable reads it to decide whether to bring the rudder back to the front.
     */
    public static boolean rudderShown = false;
    public LinearLayout rudderLayout;

    public DrawerLayout drawerLayout;
    public ImageView sideMenuButton;
    public LinearLayout sessionViewLayout;

    /**
     * Static and shared with the nested classes. SessionEventReceiver filters events by its
     * instance, and UiHandler case 4 sends cursor events to that instance. onCreate takes it from
     * the VM list or the app session state and finishes if it is null.
     */
    public static SessionState sessionState;
    /**
     * Replaced on every settings change or resize. onGraphicsUpdate does nothing until it exists.
     */
    public Bitmap frameBitmap;
    public SessionView sessionView;
    /**
     * Read from the launch intent extras in onCreate. runApp casts executeData to
     * ClientInfoRequest.AppInfo, so it must hold that type when runApp is called.
     */
    public Object executeData;
    public int executeCmd;
    public String[] executeParams;

    public boolean active = false;

    public CElring elring = null;
    public InputController pointerHandler;
    public TouchEffect touchEffect;
    public HashMap<Object, TabItem> clientMap = null;
    public RunningAppListDialog runningAppDialog;
    public VmSessionManager.Listener eventSender;
    public String userId;
    public String vmId;
    public SessionInfo sessionInfo;
    /**
     * Set in onServiceConnected and cleared before each unbindService call in onResume and
     * onDestroy. This keeps the connection from being unbound twice.
     */
    public boolean serviceBound;

    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            ReleaseLogger.logInfo("componentName = " + componentName);
            // Runs once the bind started in onStop completes. It moves the service to the
            // foreground and starts its countdown.
            SessionService bsvc = ((SessionService.SessionServiceBinder)service).getService();
            serviceBound = true;
            // keep the service in the foreground and start the session timeout countdown
            bsvc.notificationManager = (NotificationManager) bsvc.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification gets 300L and the timer 300000L ms ticking every 1000L ms. Both
            // count the same 300 seconds.
            bsvc.startForeground(102, bsvc.buildNotification(300L, SessionActivity.class));
            bsvc.countDownTimer = new SessionTimeoutTimer(bsvc, 300000L, 1000L, SessionActivity.class);
            bsvc.countDownTimer.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

    };

    /**
     * Each of these four adapters keeps a reference back to this activity, so the listener classes
     * can reach its state.
     */
    public final SessionOptions connectionListener = new ConnectionHandler(this);

    public final RunningAppCallback sessionListener = new RunningAppHandler(this);

    public final TabBarListener tabbarListener = new SessionActivityListener(this);

    public final TpdChannel.Callback channelCallback = new ChannelCallback(this);

    /** What the session hands to the host's UI-event listener. */
    public static class ConnectionHandler implements SessionOptions {
        /**
         * Kept so the session manager can call back into the activity when events pass through
         * showDisconnectAlert, onCreate and onDestroy.
         */
        public final SessionActivity activity;

        public ConnectionHandler(SessionActivity activity) {
            this.activity = activity;
        }
    }

    public static class RunningAppHandler implements RunningAppCallback {
        public final SessionActivity activity;

        public RunningAppHandler(SessionActivity activity) {
            this.activity = activity;
        }
    }

    public static class SessionActivityListener implements TabBarListener {
        public final SessionActivity sessionActivity;

        public SessionActivityListener(SessionActivity sessionActivity) {
            this.sessionActivity = sessionActivity;
        }
    }

    public static class ChannelCallback implements TpdChannel.Callback {
        public final SessionActivity activity;

        public ChannelCallback(SessionActivity activity) {
            this.activity = activity;
        }

        /**
         * The channel may call this off the main thread, so the keyboard runnable is posted with
         * runOnUiThread.
         */
        public void onStartProcessKeyboard() {
            activity.runOnUiThread(new KeyboardShowRunnable(this));
        }
    }

    public boolean ready = false;

    /**
     * Created and added to the decor view only once, guarded by the null check in onCreate. Every
     * layout change of the window then recomputes the screen size through updateWindowSize.
     */
    public LayoutChangeListener layoutChangeListener = null;

    /**
     * Non-null only between onStop, which registers it when not finishing, and the next onResume,
     * onDestroy or timeout broadcast, which unregister it and set it back to null.
     */
    public BroadcastReceiver timeoutReceiver = null;

    // Tab Bar
    public LinearLayout tabbarLayout = null;
    public TabBarLayout tabbar = null;

    public Keymap keymap = null;
    /**
     * Created while the activity is constructed, so it posts to the main thread. resetIdleTimer
     * uses it for the delayed tab bar refresh.
     */
    public final Handler delayHandler = new Handler();
    /**
     * 0 hides the elring pointer and 1 shows it. onCreate copies the starting value from
     * sessionState. previousControlMode keeps the value from before the last setControlMode call
     * so onConfigurationChanged can restore it.
     */
    public int controlMode = 0;
    public int previousControlMode = 0;

    /**
     * Holds at most one progress dialog, which showProgressDialog reuses. dismissProgressDialog
     * clears it so the next call builds a fresh dialog.
     */
    public ConfirmDialog progressDialog;
    public UiHandler uiHandler;

    /**
     * Posted 200 ms after a configuration change so the elring and rudder are redrawn once the new
     * layout has settled.
     */
    public final Runnable refreshRudderRunnable = new Runnable() {
        @Override
        public void run() {
            elring.setVisibility(View.INVISIBLE);
            // In pointer mode the current elring position is sent as a mouse move in remote
            // coordinates. With pointerY 400, scaleFactor 2 and viewportY 50, y becomes 400 / 2 -
            // 50 = 150.
            if (controlMode == 1) {
                pointerHandler.sendMouseMove(sessionView.toViewportX(elring.getPointerX()),
                    (int) (elring.getPointerY() / sessionView.scaleFactor - sessionView.viewportY));
                pointerHandler.touchStartX = elring.getPointerX();
                pointerHandler.touchStartY = elring.getPointerY();
                // Calling setControlMode(1) makes the elring visible again and moves it to the
                // touch start just saved, so it reappears at the same spot.
                setControlMode(1);
            }
            if (rudderShown) {
                // Hiding and then showing the rudder, followed by bringToFront, puts it back above
                // the views the new layout has placed over it.
                rudderLayout.setVisibility(View.GONE);
                rudderLayout.setVisibility(View.VISIBLE);
                rudderLayout.bringToFront();
            }
        }
    };

    /**
     * Shows a centered short toast for a mode change. arg1 selects the name list and arg2 the
     * entry.
     */
    public final Handler toastHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Toast toast;
            // arg1 0 picks the IME mode names and any other value the language mode names. For
            // example, arg1 1 with arg2 2 shows languageModeNames[2].
            String str = msg.arg1 == 0 ? imeModeNames[msg.arg2] : languageModeNames[msg.arg2];

            toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return true;
        }

    });

    /**
     * Owns the virtual channel objects. setSessionConnect fills it, and onCustomChannelMessage
     * dispatches to its registry.
     */
    public final ChannelManager tpdManager = new ChannelManager();

    /**
     * Added to the drawer's view tree in onCreate and again on every configuration change.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new SessionLayoutListener(this);

    /**
     * Turns connection events broadcast by the session into UI tasks on the main thread.
     */
    public class SessionEventReceiver extends BroadcastReceiver {
        public final SessionActivity activity = SessionActivity.this;

        public SessionEventReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SessionState sState = null;
            long instance = 0;

            // Events that arrive before sessionState is set, or without extras, are dropped.
            sState = sessionState;
            if (sState == null)
                return;

            Bundle bundle = intent.getExtras();
            if (bundle == null) return;

            instance = bundle.getLong("EVENT_PARAM", 0L);
            // Only events for the current session's instance are handled, so broadcasts for
            // another session are ignored.
            if (sState.instance != instance) return;

            // Type 1 runs the success task, 2 the failure task, and 3 the error task, which also
            // gets the intent for its details. Any other type is ignored.
            switch (intent.getExtras().getInt("EVENT_TYPE", 0)) {
                case 1:
                    runOnUiThread(new ConnectionSuccessTask(this, context));
                    break;
                case 2:
                    runOnUiThread(new ConnectionFailureTask(this, context));
                    break;

                case 3:
                    runOnUiThread(new ConnectionErrorTask(this, context, intent));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs display and dialog work on the thread that created it. It holds the activity weakly,
     * and every message is dropped once the activity has been collected.
     */
    public static class UiHandler extends Handler {
        public final WeakReference<SessionActivity> SessionActivityRef;
        public SessionView sessionView;

        public UiHandler(final SessionActivity sessionActivity, final SessionView view) {
            super();
            SessionActivityRef = new WeakReference<>(sessionActivity);
            sessionView = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (SessionActivityRef == null || SessionActivityRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Each type-1 message redraws only the top rect of the shared dirty stack.
                    // onGraphicsUpdate pushes one rect per message, so pushes and pops stay
                    // paired.
                    if (sessionView != null) {
                        // redraw the next pending dirty region
                        Stack<Rect> dirtyRects = SessionView.dirtyRects;
                        if (dirtyRects != null && !dirtyRects.empty()) {
                            sessionView.invalidate(SessionView.dirtyRects.pop());
                        }
                    }
                    break;

                case 2:
                    // the connection failure text; a toast, since the screen closes right after
                    Toast.makeText(SessionActivityRef.get().getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 7:
                    ReleaseLogger.logDebug("SCROLLING_REQUESTED");
                    break;

                case 3:
                    ReleaseLogger.logDebug("HIDE_ZOOMCONTROLS");
                    break;

                case 4:
                    ReleaseLogger.logDebug("SEND_MOVE_EVENT");
                    // Sends a cursor event to the static sessionState's instance at msg.arg1,
                    // msg.arg2 with the fixed flag 2048.
                    LibFreeRDP.sendCursorEvent(sessionState.instance, msg.arg1, msg.arg2, 2048);
                    break;

                case 5:
                    ReleaseLogger.logDebug("SHOW_DIALOG");
                    // The caller must put a Dialog in msg.obj, otherwise the cast throws.
                    Dialog dialog = (Dialog)msg.obj;
                    dialog.show();
                    break;

                case 6:
                    // Sent by onGraphicsResize so the view picks up the new surface drawable.
                    if (sessionView != null) {
                        sessionView.updateSurface(sessionState);
                    }
                    break;
            }
        }

    }

    /**
     * widget's resize/layout change based on the keyboards
     */
    public class LayoutChangeListener implements
            View.OnLayoutChangeListener
    {
        @Override
        public void onLayoutChange(View v, int left, int top,
                                   int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Any layout change of the decor view recomputes the screen size in
            // sessionState.displayInfo.
            updateWindowSize();
        }

    }

    /**
     * removeMessages(0) drops earlier runnables posted on this handler, so repeated calls restart
     * the 20-second wait before refreshTabbar instead of queuing several.
     */
    public static void resetIdleTimer(SessionActivity sessionActivity) {
        sessionActivity.delayHandler.removeMessages(0);
        sessionActivity.delayHandler.postDelayed(() -> sessionActivity.refreshTabbar(), 20000L);
    }

    /**
     * Runs only when both the rudder and the tab bar exist, and then sets a fixed 10-pixel bottom
     * margin. It assumes the rudder sits in a FrameLayout.
     */
    public static void applyRudderMargin(SessionActivity sessionActivity) {
        if((sessionActivity.rudderLayout != null) && (sessionActivity.tabbar != null)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sessionActivity.rudderLayout.getLayoutParams();

            layoutParams.bottomMargin = 10;
            sessionActivity.rudderLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * The session manager's listener gets the first chance to handle the finish request. The
     * confirm dialog appears only when onUiEvent returns false.
     */
    public void showDisconnectAlert() {
        if(!eventSender.onUiEvent(SessionActivity.this, vmId, VmSessionManager.UiEvent.UI_EVENT_FINISH_VD, connectionListener)) {
            ConfirmDialog.showConfirmDialog(this,
                    getString(com.ralbenia.elcloud.as.data.R.string.alert_dialog_info_title),
                    getString(com.ralbenia.elcloud.as.data.R.string.alert_dialog_disconnect_msg), true,
                    new DisconnectConfirmListener(this),
                    DismissDialogListener.INSTANCE);
        }
    }

    public final void closeActivity() {
        finish();
    }

    /**
     * The reference is cleared even if the dialog was not showing, so showProgressDialog will
     * build a new one next time.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Sends an execute-application request for the AppInfo in executeData over the TPA channel.
     * Nothing is sent when sessionType is 200 or the channel does not exist yet.
     */
    public void runApp() {
        ClientInfoRequest.AppInfo appInfo = (ClientInfoRequest.AppInfo)executeData;
        final int code = appInfo.code;
        final String path = appInfo.path;
        final String param = appInfo.param;
        final String workDir = appInfo.workDir;
        ReleaseLogger.logDebug("[CMD_EXECUTE_APP] path : " + path);
        if(sessionInfo.sessionType != 200) {
            TpaChannel astationChannel = tpdManager.tpaChannel;
            if(astationChannel != null) {
                try {
                    // Backslashes become forward slashes before the path is packed.
                    String programPath = path.replace('\\', '/');
                    // path, parameter and working directory go out as fixed 512-character fields
                    char[] pathChars = new char[512];
                    char[] pathSource = programPath.toCharArray();
                    // Each string must fit in 512 chars, otherwise arraycopy throws. Shorter
                    // strings leave the rest of their array as zero chars.
                    System.arraycopy(pathSource, 0, pathChars, 0, pathSource.length);
                    char[] paramChars = new char[512];
                    char[] paramSource = param.toCharArray();
                    System.arraycopy(paramSource, 0, paramChars, 0, paramSource.length);
                    char[] dirChars = new char[512];
                    char[] dirSource = workDir.toCharArray();
                    System.arraycopy(dirSource, 0, dirChars, 0, dirSource.length);

                    // 3084 equals three 4-byte ints plus three fields of 512 two-byte chars: 12 +
                    // 3 × 1024.
                    Packet packet = new Packet(3084);
                    packet.writeInt(3084);
                    packet.writeInt(954);
                    // The byte order is switched before the app code is put directly on the
                    // buffer, so the code goes out little-endian.
                    packet.buffer.order(ByteOrder.LITTLE_ENDIAN);
                    packet.buffer.putInt(code);
                    // Each UTF-16 char is written as one short, including the trailing zero
                    // padding. The full 512 slots are always sent.
                    for (int i = 0; i < 512; i++) {
                        packet.writeShort((short) pathChars[i]);
                    }
                    for (int i = 0; i < 512; i++) {
                        packet.writeShort((short) paramChars[i]);
                    }
                    for (int i = 0; i < 512; i++) {
                        packet.writeShort((short) dirChars[i]);
                    }
                    // The packet is completed before it is sent. An IOException from writing or
                    // sending is only logged.
                    packet.complete();
                    astationChannel.sendPacket(packet);
                    ReleaseLogger.logDebug("[TPA] runApp execute");
                    ReleaseLogger.logDebug("[TPA] appCode = " + code);
                    ReleaseLogger.logDebug("[TPA] runApp program Path = " + programPath);
                    ReleaseLogger.logDebug("[TPA] runApp param = " + param);
                    ReleaseLogger.logDebug("[TPA] runApp work directory = " + workDir);
                } catch (IOException e) {
                    ReleaseLogger.logError("e = " + e);
                }
            }
        }
    }

    /**
     * Tears down the local side of the session. It does not call LibFreeRDP.disconnect, which the
     * timeout receiver calls separately.
     */
    public final void disconnectSession(int errCode) {
        if(sessionInfo.productType == ProductType.PRODUCT_TYPE_ASTATION) {
            if (tpdManager.tpaChannel != null) {
                // For the product type ASTATION only, the TPA channel gets command 951 carrying
                // errCode.
                tpdManager.tpaChannel.sendCmdOnly(951, errCode);
            }
        }
        // The view's buffers are released and the field nulled, so later callbacks skip view work
        // through their null checks.
        if (sessionView != null) {
            sessionView.releaseBuffers();
            sessionView = null;
        }

        if(tpdManager.tpaChannel != null) {
            tpdManager.tpaChannel.setVcCheck(false);
        }

        System.gc();

        ReleaseLogger.logWarn("Call the disconnect by Common.exit()");
    }

    /**
     * Closes the tab bar's menu only when it is visible. resetIdleTimer calls this after 20
     * seconds.
     */
    public void refreshTabbar() {
        if(tabbar != null) {
            boolean openMenu = tabbar.menuLayout.getVisibility() == View.VISIBLE;
            if(openMenu) {
                tabbar.hideMenu();
            }
        }
    }

    /**
     * Needs setContentView to have run and sessionState to be set. The tab bar must exist before
     * setControlMode, which calls tabbar.setControlMode.
     */
    public final void initSessionViews() {

        clientMap = new HashMap<Object, TabItem>();

        tabbarLayout = (LinearLayout) findViewById(com.ralbenia.elcloud.as.data.R.id.layout_tabbar);
        // The tab bar starts with the current control mode and reports its events through
        // tabbarListener.
        tabbar = new TabBarLayout(getApplication(), sessionInfo, vmId, controlMode);
        tabbar.setOnTabbarListener(tabbarListener);
        tabbarLayout.addView(tabbar);

        elring = (CElring)findViewById(com.ralbenia.elcloud.as.data.R.id.elring);
        elring.setElRingType(ElringType.ELRING_NEWER);
        elring.setVisibility(View.INVISIBLE);
        // The elring shares the session's DisplayInfo object, so later size updates in
        // updateWindowSize reach it.
        elring.setDisplayInfo(sessionState.displayInfo);
        // This runs before any SessionView exists, so only the elring and the tab bar pick up the
        // mode here.
        setControlMode(controlMode);
    }

    /**
     * Starts the rudder invisible. setRudderVisible or the rudder refresh shows it later.
     */
    public final void initRudderButtons() {
        rudderLayout = (LinearLayout) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_RL);
        rudderLayout.setVisibility(View.INVISIBLE);
        ImageButton rudder_btn_back=(ImageButton) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_btn_back);
        rudder_btn_back.setOnClickListener(new RudderBackListener(this));

        ImageButton rudder_btn_enter=(ImageButton) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_btn_enter);
        rudder_btn_enter.setOnClickListener(new RudderEnterClickListener(this));

        ImageButton rudder_btn_left=(ImageButton) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_btn_left);
        rudder_btn_left.setOnClickListener(new RudderLeftListener(this));

        ImageButton rudder_btn_up=(ImageButton) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_btn_up);
        rudder_btn_up.setOnClickListener(new RudderUpListener(this));

        ImageButton rudder_btn_right=(ImageButton) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_btn_right);
        rudder_btn_right.setOnClickListener(new RudderRightClickListener(this));

        ImageButton rudder_btn_down=(ImageButton) findViewById(com.ralbenia.elcloud.as.data.R.id.rudder_btn_down);
        rudder_btn_down.setOnClickListener(new RudderDownClickListener(this));
    }

    /**
     * Loads and parses the keymap file.
     *
     */
    public void loadKeymaps() {
        // Also loads the toast name arrays, before the keymap, so they are set even if keymap
        // parsing fails.
        InputStream is;

        imeModeNames = getResources().getStringArray(com.ralbenia.elcloud.as.data.R.array.ime_mode);
        languageModeNames = getResources().getStringArray(com.ralbenia.elcloud.as.data.R.array.language_mode);

        try {
            is = getClass().getResourceAsStream("/com/ralbenia/elcloud/keymaps/ko");
            if (is == null) {
                keymap = new Keymap("com/ralbenia/elcloud/keymaps/ko");
            } else {
                keymap = new Keymap(is);
            }
            // The stream is closed only when it was opened. A KeymapException or IOException
            // leaves keymap as it was.
            if (is != null) is.close();

            int cnt = keymap.count;
        } catch (KeymapException kme) {
        } catch (IOException ioe) {
        }

    }

    /**
     * Registers the session and points its listeners at this activity before the connect thread
     * starts, so callbacks from the connection find a host.
     */
    public final void connectToServer() {
        SessionRegistry.register(getApplicationContext(), sessionState);
        sessionState.uiEventListener = this;
        sessionState.chEventListener = this;
        // Cancelling the dialog runs ProgressCancelListener.
        showProgressDialog("Connect", "Connecting to server...", new ProgressCancelListener(this));

        // ConnectRunnable runs on a new thread so the connection does not block the main thread.
        Thread runnable = new Thread(new ConnectRunnable(this));
        runnable.start();
    }

    // mode 1 shows the elring pointer, mode 0 hides it
    public final void setControlMode(int mode) {
        // Saving the old mode lets onConfigurationChanged switch back to it with
        // setControlMode(previousControlMode).
        previousControlMode = controlMode;
        controlMode = mode;
        // Modes other than 0 and 1 leave the elring as it is but are still passed to the view and
        // the tab bar.
        switch (mode) {
            case 0 :
                elring.setVisibility(View.INVISIBLE);
                break;

            case 1 :
                elring.setVisibility(View.VISIBLE);
                // The elring can only follow a touch once a SessionView exists, because
                // pointerHandler is created alongside it.
                if(sessionView != null) {
                    elring.moveTo(pointerHandler.touchStartX, pointerHandler.touchStartY);
                }
                break;
        }
        // session window event
        if(sessionView != null) {
            sessionView.setScreenControlMode(controlMode);
        }
        // tab event
        tabbar.setControlMode(controlMode);
    }

    /**
     * Builds a fresh SessionView and its input controller, attaches it to sessionViewLayout, binds
     * the on-screen keyboard, starts ReconnectTask and creates the four channels. It needs
     * sessionViewLayout, displayKeyboard and elring from onCreate.
     */
    public final void setSessionConnect() {
        ReleaseLogger.logDebug("setSessionConnect()");

        // Any previous view's buffers are released first, so reconnecting does not keep two views'
        // bitmaps.
        if(sessionView != null) {
            sessionView.releaseBuffers();
            sessionView = null;
        }
        pointerHandler = new InputController(this);
        sessionView = new SessionView(this, null, sessionState.displayInfo, displayKeyboard, pointerHandler);
        sessionView.initialize(this, sessionInfo);
        sessionView.attachRing(elring);

        // apply the current control mode to the new view
        ReleaseLogger.logInfo("updateConfiguration()");
        // The control mode is pushed into the new view directly, since setControlMode ran before
        // this view existed.
        sessionView.screenControlMode = controlMode;
        // The second argument is true only while the view is zoomed in past its minimum scale.
        sessionView.gestureHandler.updateMap(controlMode, sessionView.scaleFactor > sessionView.minScale);

        sessionViewLayout.addView(sessionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Elring key events go to the new input controller's key listener.
        elring.setOnElringListener(pointerHandler.keyListener);

        // bind the on-screen keyboard to the new session view
        int buttonWidth = displayKeyboard.sessionIndex / 6;
        displayKeyboard.viewport = sessionView;
        displayKeyboard.keyboardLayout = displayKeyboard.new KeyboardLayout();
        displayKeyboard.keyboardText.setKeyboardManager(displayKeyboard);
        displayKeyboard.keyboardText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        displayKeyboard.keyboardText.setKeyboardListener(displayKeyboard.rdpInput);
        displayKeyboard.keyboardText.requestFocus();
        // Each of the five width-set buttons gets a sixth of sessionIndex, so 1200 gives 200 each.
        // The window button is not resized.
        displayKeyboard.closeButton.setWidth(buttonWidth);
        displayKeyboard.controlButton.setWidth(buttonWidth);
        displayKeyboard.tabButton.setWidth(buttonWidth);
        displayKeyboard.altButton.setWidth(buttonWidth);
        displayKeyboard.keyButton.setWidth(buttonWidth);
        displayKeyboard.displayKeyboard.setPreviewEnabled(false);
        // Action ids 0 to 4 tell ActionClickListener which button was pressed. The window button
        // uses a touch listener instead.
        displayKeyboard.closeButton.setOnClickListener(new ActionClickListener(0, displayKeyboard));
        displayKeyboard.controlButton.setOnClickListener(new ActionClickListener(1, displayKeyboard));
        displayKeyboard.windowButton.setOnTouchListener(displayKeyboard.windowTouchListener);
        displayKeyboard.tabButton.setOnClickListener(new ActionClickListener(2, displayKeyboard));
        displayKeyboard.altButton.setOnClickListener(new ActionClickListener(3, displayKeyboard));
        displayKeyboard.keyButton.setOnClickListener(new ActionClickListener(4, displayKeyboard));
        elring.setKeyboardManager(displayKeyboard);

        // Built after the new view so redraw and surface messages reach it.
        uiHandler=new UiHandler(this, sessionView);

        // Registers again and reattaches the listeners, so callbacks for this session instance
        // reach the activity.
        SessionRegistry.register(getApplicationContext(), sessionState);
        sessionState.uiEventListener = this;
        sessionState.chEventListener = this;

        Thread runnable = new Thread(new ReconnectTask(this));
        runnable.start();

        // create the virtual channels of this session
        long instance = sessionState.instance;
        // Each channel is stored both in its own manager field and in channelRegistry.
        // onCustomChannelMessage dispatches only through the registry.
        TpdChannel tpdChannel = tpdManager.tpdChannel = new TpdChannel(instance, sessionInfo, sessionState);
        tpdManager.channelRegistry.add(tpdChannel);
        // Lets the TPD channel ask the activity to show the keyboard.
        tpdManager.tpdChannel.callback = channelCallback;
        // The TPA channel gets a command handler tied to this activity, the session's token id and
        // the same manager.
        TpaChannel tpaChannel = tpdManager.tpaChannel = new TpaChannel(instance, sessionInfo, sessionState,
                tpdManager.channelInfo,
                new ChannelCommandHandler(this, sessionInfo, sessionState.tokenId, tpdManager));
        tpdManager.channelRegistry.add(tpaChannel);
        FileTransferChannel fileTransferChannel = tpdManager.tpftChannel = new FileTransferChannel(instance);
        tpdManager.channelRegistry.add(fileTransferChannel);
        ShellChannel shellChannel = tpdManager.tpsChannel = new ShellChannel(instance, sessionInfo);
        tpdManager.channelRegistry.add(shellChannel);
    }

    /**
     * Posts DisconnectRunnable on the main thread, so it can be called from any thread.
     */
    public void refreshDisplay() {
        runOnUiThread(new DisconnectRunnable(this));
    }

    /**
     * Reuses the single progress dialog. A null title falls back to the info title string, and an
     * empty title hides the title row.
     */
    public void showProgressDialog(String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        ReleaseLogger.logInfo("msg = "+msg);
        // The first call inflates the progress layout into a new ConfirmDialog and keeps its
        // message view for later updates.
        if(progressDialog == null) {
            if (title == null) {
                title = getString(com.ralbenia.elcloud.as.data.R.string.alert_dialog_info_title);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ConfirmDialog dialog = new ConfirmDialog(this, com.ralbenia.elcloud.as.data.R.style.Dialog);
            View view = inflater.inflate(com.ralbenia.elcloud.as.data.R.layout.cdialog_progress, null);
            if (TextUtils.isEmpty(title)) {
                view.findViewById(com.ralbenia.elcloud.as.data.R.id.title_ll).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(com.ralbenia.elcloud.as.data.R.id.tv_title)).setText(title);
            }
            dialog.messageView = (TextView) view.findViewById(com.ralbenia.elcloud.as.data.R.id.tv_message);
            dialog.messageView.setText(msg);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The dialog can be cancelled. A cancel listener is attached only when one is given.
            dialog.setCancelable(true);
            if(cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            dialog.show();
            progressDialog = dialog;
        }else{
            // With an existing dialog, the message is updated only while it is showing. The cancel
            // listener is always replaced, even by null.
            if (title != null) progressDialog.setTitle(title);
            if (msg != null && progressDialog.isShowing()) progressDialog.messageView.setText(msg);
            progressDialog.setOnCancelListener(cancelListener);

            // A dialog that had been hidden is shown again with the new values.
            if (!progressDialog.isShowing()) progressDialog.show();
        }

    }

    /**
     * Updates the shared rudderShown flag even when rudderLayout has not been built yet, so the
     * flag and the view can differ.
     */
    public final void setRudderVisible(boolean ruddervisible) {

        if(ruddervisible) {
            rudderShown = ruddervisible;
            if (rudderLayout!=null) {
                rudderLayout.setVisibility(View.VISIBLE);
            }

        }else{
            rudderShown = ruddervisible;
            if(rudderLayout!=null) {
                rudderLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Writes the visible window size into the session's DisplayInfo. It skips the work when there
     * is no session or the activity is finishing.
     */
    public void updateWindowSize() {
        SessionState state = sessionState;
        if (state != null) {
            DisplayInfo displayInfo = state.displayInfo;
            if (!isFinishing()) {
                Rect rect = new Rect();
                DrawerLayout layout = (DrawerLayout) getWindow()
                        .findViewById(com.ralbenia.elcloud.as.data.R.id.layout_root);
                if (layout != null) {
                    View rootView = layout.getRootView();
                    (rootView == null ? layout : rootView).getWindowVisibleDisplayFrame(rect);
                } else {
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                }
                displayInfo.screenWidth = rect.width();
                // The height comes from the root layout's bottom. When that is 0, the visible
                // frame height is used instead.
                if ((displayInfo.screenHeight = layout.getBottom()) == 0.0) {
                    displayInfo.screenHeight = rect.height();
                }
                ReleaseLogger.logInfo("screenWidth = " + displayInfo.screenWidth + ", screenHeight = " + displayInfo.screenHeight);
                // round both sizes down to even values
                double width = displayInfo.screenWidth;
                // Both sizes are rounded down to even numbers: 1081 becomes 1080, while 1080 stays
                // 1080.
                displayInfo.screenWidth = width - width % 2;
                double height = displayInfo.screenHeight;
                displayInfo.screenHeight = height - height % 2;
            }
        }
    }

    /**
     * Reloads the keyboard layout for the new configuration, reopens the soft keyboard if it was
     * open, refreshes the rudder and restores the previous control mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ReleaseLogger.logWarn("newConfig.screenWidthDp = "+newConfig.screenWidthDp+
                ", newConfig.screenHeightDp = "+newConfig.screenHeightDp);
        super.onConfigurationChanged(newConfig);

        SessionKeyboard.KeyboardLayout keyboardLayout = displayKeyboard.keyboardLayout;
        ReleaseLogger.logDebug("[DisplayKeyboardWrapper][reloadKeyboard] called");
        // keep the extended keyboard selected across the reload
        Keyboard keyboard = displayKeyboard.displayKeyboard.getKeyboard();
        // -950 is only a local marker meaning the layout's own keyboard was showing. After the
        // reload, that keyboard object is set on the view again.
        int keyCode = keyboard == keyboardLayout.keyboard ? -950 : 0;
        keyboardLayout.loadLayout();
        if (keyCode == -950) {
            displayKeyboard.displayKeyboard.setKeyboard(keyboardLayout.keyboard);
        }
        // If the IME was open, common mode only shows the keyboard frame. Otherwise the keyboard
        // is hidden and shown again so it fits the new orientation.
        if(TKeyboardTextView.imeShown) {
            ReleaseLogger.logDebug("[setKeyboardOriented] isShowKeyboard is true");

            if (displayKeyboard.commonMode) {
                displayKeyboard.setKeyboardFrameVisible(true);
            } else {
                displayKeyboard.hideKeyboard();
                displayKeyboard.showKeyboard();
                ReleaseLogger.logDebug("iM_man.isActive() : " + displayKeyboard.inputMethodManager.isActive());
            }
        }

        // The 200 ms delay lets the new layout finish before the rudder and elring are redrawn.
        if(rudderLayout != null) rudderLayout.postDelayed(refreshRudderRunnable, 200);
        // session window event
        if(sessionView != null) {
            // setControlMode records the current mode as previous again, so the two values swap.
            setControlMode(previousControlMode);
        }

        // The layout listener is added to the drawer's view tree once more after every
        // configuration change.
        if(drawerLayout != null) {
            ViewTreeObserver viewTreeObserver = drawerLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    /**
     * The window flags and requestWindowFeature come before super.onCreate and setContentView, as
     * the framework requires. Session lookup failures finish the activity right away.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(final Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before the session lookup, so it stays set even when onCreate finishes early.
        // onDestroy clears it.
        LibFreeRDP.sessionHost = this;

        userId = getIntent().getStringExtra("sessionInfo.userId");
        vmId = getIntent().getStringExtra("sessionInfo.vmId");
        // The session is looked up by user id. For DSTATION the state comes from vmList by VM id,
        // for other products from appSessionState.
        sessionInfo = VmSessionManager.INSTANCE.getSession(userId);
        eventSender = VmSessionManager.listener;

        File documentDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        screenCapturePath = documentDir.getAbsolutePath()+"/screen_capture_"+vmId+".png";

        // getExternalFilesDir is called before super.onCreate. A null result would make the path
        // concatenation above throw.
        super.onCreate(savedInstanceState);

        if(sessionInfo == null) {
            finish();
            return;
        } else {
            if(sessionInfo.productType == ProductType.PRODUCT_TYPE_DSTATION) {
                sessionState = sessionInfo.vmList.get(vmId);
            }else {
                sessionState = sessionInfo.appSessionState;
            }
            if(sessionState == null) {
                finish();
                return;
            }
        }

        Bundle bundle = getIntent().getExtras();
        // With no extras, onCreate returns here and skips the rest of the view setup.
        if(bundle == null) return;

        // The execute command, data and params are read now and used later by runApp.
        executeCmd = bundle.getInt("KEY.EXECUTE.CMD");
        executeData = bundle.getSerializable("KEY.EXECUTE.DATA");
        executeParams = bundle.getStringArray("KEY.EXECUTE.PARAMS");
        if(executeData != null && executeData instanceof ClientInfoRequest.AppInfo){
            ClientInfoRequest.AppInfo tmpAppInfo = (ClientInfoRequest.AppInfo)executeData;
            for (ClientInfoRequest.AppGroup groupInfo : sessionInfo.applicationInfo.appGroupList) {
                if(groupInfo.seq == tmpAppInfo.appGroupSeq) break;
            }
        }

        // The connecting dialog appears only when the session manager's listener does not handle
        // the start event.
        if(!eventSender.onUiEvent(SessionActivity.this, vmId, VmSessionManager.UiEvent.UI_EVENT_START_CONNECT, connectionListener)) {
            showProgressDialog("Connect", getString(com.ralbenia.elcloud.as.data.R.string.msg_connecting_vd), null);
        }
        // controlMode must be read before initSessionViews, which starts the tab bar and elring in
        // this mode.
        controlMode = sessionState.controlMode;

        if(layoutChangeListener == null) {
            layoutChangeListener = new LayoutChangeListener();
            this.getWindow().getDecorView().addOnLayoutChangeListener(layoutChangeListener);
        }

        try {
            try {
                // A missing or unreadable keymap JSON is only printed, and setup continues.
                KeyMapper.load(getResources().getAssets().open("keymap_file.json"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            // Every findViewById below depends on this layout being set.
            setContentView(com.ralbenia.elcloud.as.data.R.layout.session);

            drawerLayout = (DrawerLayout) findViewById(com.ralbenia.elcloud.as.data.R.id.layout_root);
            // show keyboard listener
            ViewTreeObserver viewTreeObserver = drawerLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);

            // Hides the side menu button while the drawer is open and shows it again once the
            // drawer closes.
            DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View view, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View view) {
                    sideMenuButton.setVisibility(View.GONE);
                }

                @Override
                public void onDrawerClosed(View view) {
                    sideMenuButton.setVisibility(View.VISIBLE);
                }
            };

            // Only the product type ASTATION gets the drawer, its open button, the app list and
            // the running list. Other products lock the drawer closed.
            if(sessionInfo.productType == ProductType.PRODUCT_TYPE_ASTATION) {

                drawerLayout.addDrawerListener(drawerListener);

                sideMenuButton = (ImageView) findViewById(com.ralbenia.elcloud.as.data.R.id.side_menu_open);
                sideMenuButton.setVisibility(View.VISIBLE);
                sideMenuButton.setOnClickListener(new OpenDrawerListener(SessionActivity.this));

                findViewById(com.ralbenia.elcloud.as.data.R.id.btn_app_list).setOnClickListener(new DialogOpenListener(this));

                findViewById(com.ralbenia.elcloud.as.data.R.id.btn_running_list).setOnClickListener(new RunningAppListListener(SessionActivity.this));
            }else{
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            FrameLayout mview = (FrameLayout) findViewById(com.ralbenia.elcloud.as.data.R.id.viewFL);
            ViewTreeObserver viewTreeObserver2= mview.getViewTreeObserver();
            // Watches the view frame's layout for keyboard-driven size changes.
            viewTreeObserver2.addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

            touchEffect = (TouchEffect) findViewById(com.ralbenia.elcloud.as.data.R.id.touch_effect);
            // initSessionViews runs before displayKeyboard exists. The keyboard is bound later in
            // setSessionConnect.
            initSessionViews();
            Context context = getApplicationContext();
            initRudderButtons();

            this.loadKeymaps();
            // The keyboard gets the current screen width, cast down to an int.
            displayKeyboard = new SessionKeyboard(this, (int) sessionState.displayInfo.screenWidth);

            // Connection events arrive through this receiver from now on.
            eventReceiver = new SessionEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ralbenia.elcloud.event" + ".frdp");
            registerReceiver(eventReceiver, filter);

            // Found last, so setSessionConnect must not run before onCreate reaches this line.
            sessionViewLayout = (LinearLayout) findViewById(com.ralbenia.elcloud.as.data.R.id.SessionViewLL);
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the host link, drops the timeout receiver and service binding, tells the session
     * manager about the disconnect and frees the view and its buffers.
     */
    @Override
    public void onDestroy() {

        ReleaseLogger.logDebug("[onDestroy]");
        LibFreeRDP.sessionHost = null;

        if(timeoutReceiver != null) {
            unregisterReceiver(timeoutReceiver);
        }
        timeoutReceiver = null;

        // The service is unbound only while a binding is recorded.
        if(serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }

        // The manager learns of the disconnect on every destroy, including one that follows a
        // timeout.
        eventSender.onUiEvent(SessionActivity.this, vmId, VmSessionManager.UiEvent.UI_EVENT_DISCONNECTED, connectionListener);
        dismissProgressDialog();

        if(sessionView != null) {
            sessionView.releaseBuffers();
            sessionView = null;
            System.gc();
        }
        setRudderVisible(false);

        if(clientMap != null) clientMap.clear();
        clientMap = null;
        super.onDestroy();

        // The connection event receiver is unregistered after super.onDestroy().
        if(eventReceiver != null) unregisterReceiver(eventReceiver);
        eventReceiver = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Empty and without a call to super, so the back button does nothing in a session.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Hides the keyboard and any progress dialog, then runs the screenshot task on a new thread
     * before the activity pauses.
     */
    @Override
    public void onPause() {
        ReleaseLogger.logDebug("[onPause]");
        displayKeyboard.hideKeyboard();
        dismissProgressDialog();

        new Thread(new ScreenshotSaveTask(SessionActivity.this)).start();
        super.onPause();
    }

    /**
     * Undoes what onStop set up when the user comes back: the timeout receiver is unregistered and
     * the service unbound, so the countdown no longer ends the session.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(timeoutReceiver != null) {
            unregisterReceiver(timeoutReceiver);
        }
        timeoutReceiver = null;

        if(serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * When the activity stops without finishing, it registers the timeout receiver and binds
     * SessionService. The bind triggers the 300-second countdown set up in onServiceConnected.
     */
    @Override
    public void onStop() {

        dismissProgressDialog();
        System.gc();

        // Call the super
        super.onStop();
        ReleaseLogger.logInfo("isFinishing() = " + isFinishing());

        // Test if we will be ending
        if ( !isFinishing() ) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ralbenia.elcloud.SessionService.timeout");
            // On the timeout broadcast, this unregisters itself, tears down the local session,
            // disconnects the LibFreeRDP instance and finishes.
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ( action != null && action.equals("com.ralbenia.elcloud.SessionService.timeout") == true ) {
                        if(timeoutReceiver != null) {
                            unregisterReceiver(timeoutReceiver);
                        }
                        timeoutReceiver = null;

                        // 0 is passed as the error code, which the TPA channel receives for the
                        // product type ASTATION.
                        disconnectSession(0);

                        SessionState sState = sessionState;
                        if (sState != null) {
                            LibFreeRDP.disconnect(sState.instance);
                        }

                        finish();
                    }
                }
            };
            timeoutReceiver = br;
            registerReceiver(timeoutReceiver, filter);

            // BIND_AUTO_CREATE starts the service if needed. serviceConnection then records the
            // binding.
            bindService(
                    new Intent(this, SessionService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE
            );
        }
    }

    /**
     * Allocates the frame bitmap at the negotiated size and wraps it as the session's surface
     * drawable.
     */
    @Override
    public void onSettingsChanged(int width, int height, int bpp) {
        ReleaseLogger.logWarn("[OnSettingsChanged] width/height/bpp : "+width+" / "+height+" / "+bpp);
        // Depths above 16 use ARGB_8888 at 4 bytes per pixel, so 1920×1080 needs 8,294,400 bytes.
        // Lower depths use RGB_565 at 2 bytes per pixel.
        if (bpp>16) {
            this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        if(sessionState != null) {
            sessionState.surface = new BitmapDrawable(getResources(), frameBitmap);
        }
    }

    /**
     * Copies the updated region into frameBitmap and queues a redraw. Updates that arrive before
     * the bitmap exists are ignored.
     */
    @Override
    public void onGraphicsUpdate(int x, int y, int width, int height) {
        if (this.frameBitmap==null) return;
        if (sessionState!=null)
            LibFreeRDP.updateGraphics(sessionState.instance, frameBitmap, x, y, width, height);
        if (sessionView!=null) {
            DisplayInfo displayInfo = sessionState.displayInfo;
            // The whole session area is pushed as dirty, not just the x, y, width, height region.
            // Each push is paired with a type-1 message that pops it.
            sessionView.addDirtyRect(new Rect(0, 0, displayInfo.sessionWidth, displayInfo.sessionHeight));
            uiHandler.sendEmptyMessage(1);
        }

        // Every graphics update reports connect success and dismisses the progress dialog, so the
        // first frame ends the connecting state.
        eventSender.onUiEvent(SessionActivity.this, vmId, VmSessionManager.UiEvent.UI_EVENT_CONNECT_SUCCESS, connectionListener);
        dismissProgressDialog();
    }

    /**
     * Returns false, so no credentials are filled in at the prompt.
     */
    @Override
    public boolean authenticate(StringBuilder username, StringBuilder domain, StringBuilder password) {
        return false;
    }

    @Override
    public boolean onGatewayAuthenticate(StringBuilder username, StringBuilder domain, StringBuilder password) {
        return false;
    }

    @Override
    public int verifyCertificate(String commonName, String subject, String issuer, String fingerprint, boolean hostMismatch) {
        return 1;
    }

    @Override
    public int verifyChangedCertificate(String commonName, String subject, String issuer, String fingerprint,
                 String oldSubject, String oldIssuer, String oldFingerprint) {
        return 1;
    }

    /**
     * Replaces the bitmap with the same depth rule as onSettingsChanged. It then asks UiHandler,
     * after 1 ms, to hand the new surface to the view through message 6.
     */
    @Override
    public void onGraphicsResize(int width, int height, int bpp) {
        if (bpp>16) {
            this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            this.frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        if(sessionState != null) {
            sessionState.surface = new BitmapDrawable(getResources(), frameBitmap);
        }
        uiHandler.sendEmptyMessageDelayed(6, 1L);
    }

    @Override
    public void onRemoteClipboardChanged(String data) {
        // Only the length of the clipboard text is logged, or 0 for null, not its contents.
        ReleaseLogger.logInfo("OnRemoteClipboardChanged: " + (data != null ? data.length() : 0) + " chars");
    }

    /**
     * Reconnect handling is posted to the main thread. The firstTry flag is not used.
     */
    @Override
    public void onAutoReconnect(boolean firstTry) {
        runOnUiThread(new ReconnectPostRunnable(this));
    }

    /**
     * Passes the channel id and payload to the registry, which routes them to the matching
     * channel. An IOException there is logged and the message is dropped.
     */
    @Override
    public void onCustomChannelMessage(long instance, int channel, byte[] data, int length) {
        ReleaseLogger.logDebug("[OnCustomChannelMessage] : ["+instance+"]["+channel+"]["+data.length+"]["+length+"]");
        try {
            tpdManager.channelRegistry.onMessage(channel, data, length);
        } catch (IOException e) {
            ReleaseLogger.logError("e = " + e);
        }
    }

}
