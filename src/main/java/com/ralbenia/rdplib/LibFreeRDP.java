/*
 * Wraps a native FreeRDP library, loaded once in the static initializer, behind static Java
 * methods: createInstance makes a handle and loads four custom channels, setConnectionInfo builds
 * a command-line style argument list and parses it, and connect and disconnect record the active
 * handle and connect time in shared fields. Input, resize, graphics and channel sends pass the
 * handle straight to native calls. Private On* handlers take a handle, look up its SessionState in
 * SessionRegistry and forward to that session's SessionCallback or CustomChannelListener,
 * returning early when the lookup misses. The static fields instance, connectionArgs, the gateway
 * settings, connectTime and needToRetryConnect link OnDisconnecting to the fast-reconnect path in
 * OnConnectionFailure.
 */
package com.ralbenia.rdplib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.PointerIcon;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.rdplib.screen.SessionActivity;

import app.log.ReleaseLogger;
import app.log.VmSessionManager;
import app.rdp.channel.TpaChannel;
import app.session.SessionRegistry;
import app.session.SessionState;
import app.session.listeners.SessionView;
import app.session.listeners.ViewportStateAdapter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibFreeRDP {
    /**
     * Only read when createInstance logs it; nothing in this class adds entries.
     */
    public static final ArrayList<String> loadedLibs = new ArrayList<>(10);

    /**
     * Connection handlers cast this to SessionActivity; while it is null they skip all activity
     * work and broadcasts.
     */
    public static SessionHost sessionHost = null;

    static {
        // Runs once when the class initializes, so the native methods below are bound before any
        // static method can call them.
        System.loadLibrary("freerdp-android2");
    }

    private static native boolean freerdp_parse_arguments1(long inst, String[] args);

    /**
     * Same as the first parse call but also passes gateway settings; used both by
     * setConnectionInfo and by the retry in OnConnectionFailure.
     */
    private static native boolean freerdp_parse_arguments2(long inst, String[] args, boolean isUsedAGS, String agsIP, int agsPort);

    private static native boolean freerdp_connect(long inst);

    private static native boolean freerdp_disconnect(long inst);

    private static native long freerdp_new(Context ctx);

    private static native void freerdp_free(long inst);

    private static native String freerdp_get_version();

    private static native String freerdp_get_build_date();

    private static native String freerdp_get_build_revision();

    private static native String freerdp_get_build_config();

    private static native String freerdp_get_jni_version();

    private static native void freerdp_set_log_level(String tag, int level);

    private static native void freerdp_send_resize(long instance, int width, int height);

    private static native boolean freerdp_send_cursor_event(long inst, int x, int y, int flags);

    private static native boolean freerdp_send_key_event(long inst, int keycode, boolean pressed);

    private static native boolean freerdp_send_unicodekey_event(long inst, int code, boolean pressed);

    private static native boolean freerdp_send_clipboard_data(long inst, String data);

    private static native boolean freerdp_update_graphics(long instance, Bitmap bmp, int x, int y, int width, int height);

    private static native boolean freerdp_load_customchannel(long instance, int nChannelType);

    private static native void freerdp_send_customchannel(long inst, int nChannelType, byte buff[], long buffLen);

    /**
     * Receives raw custom-channel payloads for a session, with the channel type number and the
     * byte count reported alongside the array.
     */
    public interface CustomChannelListener {
        public void onCustomChannelMessage(long sessionId, int i, byte[] data, int len);
    }

    /**
     * Per-session UI listener held in SessionState.uiEventListener; the authenticate methods get
     * mutable StringBuilders the implementation can fill in, and their boolean result is passed
     * back unchanged.
     */
    public interface SessionCallback {
        public boolean authenticate(StringBuilder username, StringBuilder password, StringBuilder domain);

        public boolean onGatewayAuthenticate(StringBuilder username, StringBuilder password, StringBuilder domain);

        /**
         * The int returned here is handed back unchanged by OnVerifyCertificate, which returns 0
         * itself when the session or listener is missing.
         */
        public int verifyCertificate(String commonName, String subject, String issuer, String fingerprint, boolean hostMismatch);

        public int verifyChangedCertificate(String commonName, String subject, String issuer, String fingerprint, String oldSubject, String oldIssuer, String oldFingerprint);

        public void onGraphicsUpdate(int x, int y, int width, int height);

        public void onGraphicsResize(int width, int height, int bpp);

        public void onSettingsChanged(int width, int height, int bpp);

        public void onAutoReconnect(boolean isAutoReconnect);

        public void onRemoteClipboardChanged(String data);
    }

    public interface SessionHost {
    }

    /**
     * Handle of the active connection, 0 when none; set by setConnectionInfo and a successful
     * connect, cleared by connect failure and both disconnect methods, and read by the retry path.
     */
    public static long instance = 0;
    /**
     * Serializes freeing a handle with cursor sends, so a cursor event never runs in native code
     * while freeInstance is releasing the same instance.
     */
    public static final Object lock = new Object();

    /**
     * Logs library build details, creates a native handle from the context and loads channel types
     * 1, 4, 2 and 5 in that order; the handle is returned even if a channel load fails, and it is
     * not stored in instance here.
     */
    public static long createInstance(Context context) {
        long inst;

        int loadLibsCount = 0;

        ReleaseLogger.logInfo("LoadLibsCount = " + loadLibsCount + ", mLoadLibs = " + loadedLibs.toString());
        ReleaseLogger.logInfo(
                "FreeRDP Lib" +
                        ", version = " + freerdp_get_version() + ", jniVersion = " + freerdp_get_jni_version() +
                        ", buildRevision = " + freerdp_get_build_revision() + ", buildDate = " + freerdp_get_build_date());

        inst = freerdp_new(context);
        ReleaseLogger.logInfo("inst = " + inst);

        {
            // Each result is only logged inside loadCustomChannel; the return values are ignored
            // here.
            loadCustomChannel(inst, 1);
            loadCustomChannel(inst, 4);
            loadCustomChannel(inst, 2);
            loadCustomChannel(inst, 5);
        }

        return inst;
    }

    /**
     * Takes the shared lock so the release cannot overlap sendCursorEvent.
     */
    public static void freeInstance(long inst) {
        synchronized (lock) {
            freerdp_free(inst);
        }
    }


    /**
     * Logs at warn level and returns the native result so callers can see whether the channel was
     * registered.
     */
    public static boolean loadCustomChannel(long inst, int nChannelType) {
        boolean bRet = freerdp_load_customchannel(inst, nChannelType);
        ReleaseLogger.logWarn("loadCustomChannel, nChannelType = " + nChannelType + ", result = " + bRet);
        return bRet;
    }


    /**
     * Logs the requested size and forwards it; the native call gives no result back.
     */
    public static void sendResize(long inst, int width, int height) {
        ReleaseLogger.logInfo("sendResize, width = " + width + ", height = " + height);
        freerdp_send_resize(inst, width, height);
    }

    /**
     * Passes the target bitmap and the dirty rectangle straight through and returns the native
     * result.
     */
    public static boolean updateGraphics(long inst, Bitmap bmp, int x, int y, int width, int height) {
        return freerdp_update_graphics(inst, bmp, x, y, width, height);
    }

    /**
     * Logs with a fixed stack depth, then forwards buffer and length unchanged; buff must be
     * non-null because toString is called on it for the log.
     */
    public static void sendCustomChannelMessage(long inst, int nChannelType, byte buff[], long buffLen) {

        ReleaseLogger.logWithStackDepth(5, 5, "sendCustomChannelMessage, nChannelType = " + nChannelType + ", dataLen = " + buffLen + ", data = \n" + buff.toString());
        freerdp_send_customchannel(inst, nChannelType, buff, buffLen);
    }

    /**
     * Runs under the shared lock, so a cursor event waits while freeInstance holds it; the
     * pointer-size offset is read from SessionView's static fields at call time.
     */
    public static boolean sendCursorEvent(long inst, int x, int y, int flags) {

        ReleaseLogger.logWarn("sendCursorEvent, flags = " + flags);
        synchronized (lock) {
            // While a mouse is connected, the position is shifted by a quarter of the pointer size.
            if (SessionView.isMouseConnected) {
                // Example: after OnPointerSet stores a 32x48 cursor, (100, 100) is sent as (108,
                // 112); integer division means a 3-pixel side adds 0.
                x += (SessionView.pointerWidth / 4);
                y += (SessionView.pointerHeight / 4);
            }

            return freerdp_send_cursor_event(inst, x, y, flags);
        }
    }

    public static boolean sendKeyEvent(long inst, int keycode, boolean pressed) {
        ReleaseLogger.logWarn("sendKeyEvent, keycode = " + keycode + ", down = " + pressed);
        return freerdp_send_key_event(inst, keycode, pressed);
    }

    public static boolean sendUnicodeKeyEvent(long inst, int code, boolean pressed) {
        ReleaseLogger.logWarn("sendUnicodeKeyEvent, unicodeValue = " + code);
        return freerdp_send_unicodekey_event(inst, code, pressed);
    }

    /**
     * On success stores the handle and the current time, which opens the 8-second fast-reconnect
     * window in OnDisconnecting; on failure instance becomes 0, which blocks the retry branch in
     * OnConnectionFailure.
     */
    public static boolean connect(long inst) {
        ReleaseLogger.logInfo("inst = " + inst);
        boolean result = freerdp_connect(inst);

        if (result) {
            instance = inst;
            connectTime = System.currentTimeMillis();
        } else {
            instance = 0;
        }

        return result;
    }

    /**
     * Clears instance and connectTime before the native disconnect, so callbacks raised during it
     * see connectTime 0 and OnDisconnecting does not request a fast reconnect.
     */
    public static boolean disconnect(long inst) {
        instance = 0;
        connectTime = 0;
        return freerdp_disconnect(inst);
    }

    /**
     * Performs the same three steps as disconnect, in the same order.
     */
    public static boolean disconnectAndReset(long inst) {
        instance = 0;
        connectTime = 0;
        return freerdp_disconnect(inst);
    }

    /**
     * Set elsewhere; OnPointerSet casts it to ViewportStateAdapter to reach the owning
     * SessionView.
     */
    public static SessionView.Marker pointerListener;
    /**
     * Argument array replayed by the fast-reconnect path; setConnectionInfo stores it without the
     * drive mapping entry.
     */
    public static String[] connectionArgs;
    public static boolean gatewayEnabled;
    public static String gatewayHost;
    public static int gatewayPort;

    /**
     * Cursor bitmaps keyed by the pointer value given to OnPointerNew; static, so entries from
     * every session share one map until OnPointerFree removes them.
     */
    public static HashMap<Long, Bitmap> pointerCache = new HashMap<>();

    /**
     * Builds the argument list from the session, stores handle, arguments and gateway settings in
     * the static fields, then returns the result of parsing them; session.domain and
     * session.shellCommand must be non-null because their lengths are read.
     */
    public static boolean setConnectionInfo(Context context, final long inst, SessionState session) {
        ReleaseLogger.logInfo("[setConnectionInfo] size : " + session.displayInfo.sessionWidth + " x " + session.displayInfo.sessionHeight);

        ReleaseLogger.logWarn("connection size = " + session.displayInfo.sessionWidth + ", " + session.displayInfo.sessionHeight);

        List<String> args = new ArrayList<>();

        // Occupies the program-name slot at the head of the argument list, ahead of the real
        // options.
        args.add("LibFreeRDP");
        args.add("/gdi:sw");

        final String vmIP = session.vmIp;
        final int vmPort = session.vmPort;

        args.add("/v:" + vmIP);
        args.add("/port:" + vmPort);
        args.add("/u:" + session.userId);

        // An empty domain leaves out the /d: option entirely.
        if (session.domain.length() > 0)
            args.add("/d:" + session.domain);

        args.add("/p:" + session.userPwd);
        args.add("/size:" + session.displayInfo.sessionWidth + "x" + session.displayInfo.sessionHeight);
        args.add("/bpp:16");

        args.add(addFlag("gfx-thin-client", true));

        args.add("/gfx:AVC444");

        args.add(addFlag("bitmap-cache", true));
        args.add(addFlag("offscreen-cache", true));
        args.add(addFlag("glyph-cache", true));

        args.add(addFlag("compression", true));
        args.add("/compression-level:4");
        args.add("/frame-ack:10");

        args.add(addFlag("wallpaper", true));
        args.add(addFlag("window-drag", true));
        args.add(addFlag("menu-anims", false));
        args.add(addFlag("themes", true));
        args.add(addFlag("fonts", true));
        args.add(addFlag("aero", false));


        args.add(addFlag("auto-reconnect", true));
        args.add("/auto-reconnect-max-retries:10");

        String driveParam = null;
        if (session.localDiskMapping) {
            // Builds the path of the Download folder under external storage, which becomes the
            // shared drive.
            String strFilePath = Environment.getExternalStorageDirectory().getPath() + "/Download";

            // Make sure the parent folder of the shared drive exists.
            if (strFilePath.length() != 0 && strFilePath.lastIndexOf("/") != -1) {
                // Only the parent of Download, the storage root, is created when missing; the
                // Download folder itself is not created here.
                File parentFile = new File(strFilePath).getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }

            // Maps the folder under the drive name Download; the same string is later used to
            // remove it from the stored arguments.
            driveParam = "/drive:Download," + strFilePath;

            ReleaseLogger.logInfo("device drive param = " + driveParam);
            args.add(driveParam);
        }

        List<String> rmParams = new ArrayList<>();

        args.add(addFlag("async-channels", false));
        args.add(addFlag("async-input", false));
        args.add(addFlag("async-update", false));

        args.add("/sec:no_sec_rdp");

        ReleaseLogger.logInfo("[setConnectionInfo] Options.shellCommand : " + session.shellCommand);

        if (session.shellCommand.length() > 0) {
            args.add("/shell:" + session.shellCommand);
        }

        args.add("/client-hostname:localhost");
        args.add("/audio-mode:0");
        args.add("/sound");
        args.add("/microphone");
        args.add("/dynamic-resolution");
        args.add("/max-loop-time:1");
        args.add("/rdp-version:10");

        args.add(addFlag("wait-output-buffer-flush", false));

        args.add(addFlag("clipboard", false));
        args.add("/log-level:DEBUG");

        // The password is masked in the log output.
        ReleaseLogger.logInfo("connection args = " + args.toString().replace("/p:" + session.userPwd, "/p:****"));

        final String[] argv = args.toArray(new String[0]);

        final boolean useGateway = session.isUsedAGS;
        final String gatewayHost = session.agsAddress;
        final int gatewayPort = session.agsPort;

        // Stored before parsing so the retry path in OnConnectionFailure has the handle and
        // gateway settings even if parsing fails.
        instance = inst;
        connectionArgs = argv;
        gatewayEnabled = useGateway;
        LibFreeRDP.gatewayHost = gatewayHost;
        LibFreeRDP.gatewayPort = gatewayPort;

        // This parse uses the full list, drive entry included.
        boolean result = freerdp_parse_arguments2(inst, argv, useGateway, gatewayHost, gatewayPort);

        // The stored arguments used for reconnecting leave out the drive parameter.
        if (driveParam != null || rmParams.size() > 0) {
            if (driveParam != null) {
                args.remove(driveParam);
            }
            args.removeAll(rmParams);
            // Example: with disk mapping on, the stored array is the parsed list minus the single
            // /drive:Download,... entry, so a fast reconnect runs without the shared drive.
            connectionArgs = args.toArray(new String[args.size()]);
        }

        return result;
    }

    /**
     * Turns a boolean option into FreeRDP's toggle syntax, for example addFlag("aero", false)
     * gives "-aero" and addFlag("fonts", true) gives "+fonts".
     */
    private static String addFlag(String flag, boolean set) {
        if (set)
            return "+" + flag;
        else
            return "-" + flag;
    }


    /**
     * Milliseconds of the last successful connect, 0 after a disconnect; OnDisconnecting measures
     * its window from it.
     */
    public static long connectTime = 0;
    /**
     * Set by OnDisconnecting inside the 8-second window, read by OnConnectionFailure and cleared
     * again by OnPreConnect and by any OnDisconnecting call outside the window.
     */
    public static boolean needToRetryConnect = false;

    /**
     * Returns false when the handle has no registered session or the session has no UI listener,
     * so authentication is declined rather than blocked.
     */
    private static boolean OnAuthenticate(long inst, StringBuilder username, StringBuilder password, StringBuilder domain) {
        ReleaseLogger.logWarn("OnAuthenticate, username = " + username);
        SessionState session = SessionRegistry.find(inst);

        if (session == null)
            return false;
        SessionCallback uiHandler = session.uiEventListener;

        if (uiHandler != null)
            return uiHandler.authenticate(username, password, domain);

        return false;
    }

    private static boolean OnGatewayAuthenticate(long inst, StringBuilder username, StringBuilder password, StringBuilder domain) {
        ReleaseLogger.logWarn("OnGatewayAuthenticate, username = " + username);
        SessionState session = SessionRegistry.find(inst);

        if (session == null)
            return false;
        SessionCallback uiHandler = session.uiEventListener;

        if (uiHandler != null)
            return uiHandler.onGatewayAuthenticate(username, password, domain);

        return false;
    }

    /**
     * Returns 0 when no session or listener is found, otherwise whatever the listener returns.
     */
    private static int OnVerifyCertificate(long inst, String commonName, String subject, String issuer, String fingerprint, boolean hostMismatch) {
        ReleaseLogger.logWarn("OnVerifyCertificate, subject = " + subject);
        SessionState session = SessionRegistry.find(inst);

        if (session == null)
            return 0;
        SessionCallback uiHandler = session.uiEventListener;

        if (uiHandler != null)
            return uiHandler.verifyCertificate(commonName, subject, issuer, fingerprint, hostMismatch);

        return 0;
    }

    private static int OnVerifyChangedCertificate(long inst, String commonName, String subject, String issuer, String fingerprint, String old_subject, String old_issuer, String old_fingerprint) {
        ReleaseLogger.logWarn("OnVerifyChangedCertificate, subject = " + subject);
        SessionState session = SessionRegistry.find(inst);

        if (session == null)
            return 0;
        SessionCallback uiHandler = session.uiEventListener;

        if (uiHandler != null)
            return uiHandler.verifyChangedCertificate(commonName, subject, issuer, fingerprint, old_subject, old_issuer, old_fingerprint);

        return 0;
    }

    /**
     * Drops the message silently when the session or its channel listener is missing; the handle
     * is passed on as the session id.
     */
    private static void OnCustomChannelMessage(long inst, int nChannelType, byte[] data, int datalen) {
        ReleaseLogger.logWarn("OnCustomChannelMessage called, nChannelType = " + nChannelType + ", datalen = " + datalen);
        SessionState session = SessionRegistry.find(inst);
        if (session == null)
            return;

        CustomChannelListener chHandler = session.chEventListener;

        if (chHandler != null)
            chHandler.onCustomChannelMessage(inst, nChannelType, data, datalen);
    }

    private static void OnSettingsChanged(long inst, int width, int height, int bpp) {
        ReleaseLogger.logWarn("OnSettingsChanged, size = " + width + ", " + height);
        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;
        SessionCallback uiHandler = s.uiEventListener;
        if (uiHandler != null)
            uiHandler.onSettingsChanged(width, height, bpp);

    }

    private static void OnGraphicsResize(long inst, int width, int height, int bpp) {
        ReleaseLogger.logWarn("OnGraphicsResize, size = " + width + ", " + height);
        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;
        SessionCallback uiHandler = s.uiEventListener;

        if (uiHandler != null)
            uiHandler.onGraphicsResize(width, height, bpp);
    }

    private static void OnGraphicsUpdate(long inst, int x, int y, int width, int height) {
        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;
        SessionCallback uiHandler = s.uiEventListener;
        if (uiHandler != null)
            uiHandler.onGraphicsUpdate(x, y, width, height);
    }

    private static void OnRemoteClipboardChanged(long inst, String data) {
        ReleaseLogger.logWarn("OnGraphicsResize, data = " + data);
        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;
        SessionCallback uiHandler = s.uiEventListener;
        if (uiHandler != null)
            uiHandler.onRemoteClipboardChanged(data);
    }

    /**
     * Only a start value of exactly 1 is reported as true; any other value, including 2, is
     * reported as false.
     */
    private static void OnAutoReconnect(long inst, int start) {
        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;
        ReleaseLogger.logInfo("start = " + start);
        SessionCallback uiHandler = s.uiEventListener;
        if (uiHandler != null)
            uiHandler.onAutoReconnect(start == 1);
    }

    /**
     * Builds an ARGB_8888 bitmap once per pointer value; a second call with the same value keeps
     * the first bitmap and only logs a warning.
     */
    private static void OnPointerNew(long inst, long ptr, int width, int height, byte[] data, int bpp) {
        if (SessionRegistry.find(inst) == null) {
            ReleaseLogger.logError("inst is session null ");
            return;
        }

        if (pointerCache.get(ptr) == null) {
            //to int to handle n-endian pixel.
            IntBuffer ints = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
            // Example: a 32x32 cursor arrives as 4096 bytes and yields 1024 ints, exactly one per
            // pixel; any trailing bytes short of a full int are dropped.
            int[] rgba = new int[ints.remaining()];
            ints.get(rgba);

            // createBitmap needs at least width times height ints, so data must hold four bytes
            // per pixel.
            Bitmap bmp = Bitmap.createBitmap(rgba, width, height, Bitmap.Config.ARGB_8888);

            pointerCache.put(ptr, bmp);
        } else {
            ReleaseLogger.logWarn("pointer is already exist");
        }
    }

    /**
     * Removing an unknown pointer value is a no-op on the map.
     */
    private static void OnPointerFree(long inst, long ptr) {
        if (SessionRegistry.find(inst) == null) return;

        pointerCache.remove(ptr);
    }

    /**
     * Only has an effect on API 24 or later with a mouse connected; it then stores the bitmap and
     * its size, which sendCursorEvent uses for its offset, and picks the icon.
     */
    private static void OnPointerSet(long inst, long ptr) {
        if (SessionRegistry.find(inst) == null) return;

        if (pointerCache.get(ptr) != null) {
            Bitmap bmp = pointerCache.get(ptr);
            SessionView.Marker listener = pointerListener;
            if (listener != null) {
                // Assumes the listener is a ViewportStateAdapter; any other Marker would fail this
                // cast.
                SessionView view = ((ViewportStateAdapter) listener).owner;
                // PointerIcon and setPointerIcon exist only from API level 24.
                if (Build.VERSION.SDK_INT >= 24) {
                    ReleaseLogger.logInfo("isMouseConnected = " + SessionView.isMouseConnected);
                    if (SessionView.isMouseConnected) {
                        view.cursorBitmap = bmp;
                        SessionView.pointerWidth = bmp.getWidth();
                        SessionView.pointerHeight = bmp.getHeight();
                        // Screen control mode 1 keeps the system arrow; any other mode shows the
                        // remote cursor with its hotspot at the top-left corner.
                        if (view.screenControlMode == 1) {
                            view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_ARROW));
                        } else {
                            view.setPointerIcon(PointerIcon.create(bmp, 0.0f, 0.0f));
                        }
                    }
                }
            }
        } else {
            ReleaseLogger.logWarn("pointer is not exist");
        }
    }

    /**
     * Clears the retry request at the start of each connect attempt and marks the activity's
     * screen flag.
     */
    private static void OnPreConnect(long inst) {
        ReleaseLogger.logWarn("OnPreConnect, inst = " + inst + ", needToRetryConnect = " + needToRetryConnect);

        needToRetryConnect = false;

        if (sessionHost != null) {
            SessionActivity sessionA = (SessionActivity) sessionHost;
            sessionA.screenFlag = true;
        }
    }

    /**
     * Broadcasts EVENT_TYPE 1 with the handle as its parameter, only when a session host is set.
     */
    private static void OnConnectionSuccess(long inst) {
        ReleaseLogger.logWarn("OnConnectionSuccess, inst = " + inst);
        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;

        if (sessionHost != null) {
            SessionActivity sessionA = (SessionActivity) sessionHost;
            sessionA.screenFlag = true;

            Intent intent = new Intent("com.ralbenia.elcloud.event.frdp");
            intent.putExtra("EVENT_TYPE", 1);
            intent.putExtra("EVENT_PARAM", inst);
            sessionA.sendBroadcast(intent);
        }
    }

    /**
     * Either retries with the stored arguments or tears the session down; the retry needs both the
     * flag from OnDisconnecting and a non-zero instance.
     */
    private static void OnConnectionFailure(long inst) {
        ReleaseLogger.logWarn("OnConnectionFailure, inst = " + inst + ", needToRetryConnect = " + needToRetryConnect);

        SessionState s = SessionRegistry.find(inst);
        if (s == null)
            return;

        //retry to reconnect for fast-reconnection....
        if (needToRetryConnect && instance != 0) {
            try {
                // Blocks the calling thread for one second before reconnecting; an interrupt is
                // logged and the retry proceeds at once.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                ReleaseLogger.logError("e = " + e);
            }

            // Uses the stored instance rather than inst, and ignores both results, so a failed
            // retry is only seen through later callbacks.
            freerdp_parse_arguments2(instance, connectionArgs, gatewayEnabled, gatewayHost, gatewayPort);
            freerdp_connect(instance);
            return;
        }

        if (sessionHost != null) {
            SessionActivity sessionA = (SessionActivity) sessionHost;
            // Removed from the registry before freeing, so later callbacks for this handle miss
            // the lookup and return early.
            SessionRegistry.sessions.remove(inst);
            freeInstance(inst);
            // The failure broadcast, EVENT_TYPE 2, is sent only when the screen flag was set by
            // OnPreConnect or OnConnectionSuccess; the flag is then cleared.
            if (sessionA.screenFlag) {
                Intent intent = new Intent("com.ralbenia.elcloud.event.frdp");
                intent.putExtra("EVENT_TYPE", 2);
                intent.putExtra("EVENT_PARAM", inst);
                sessionA.sendBroadcast(intent);
            }
            sessionA.screenFlag = false;
            ((MainActivity.SessionCallback) sessionA.eventSender).onUiEvent(sessionA, sessionA.vmId,
                    VmSessionManager.UiEvent.UI_EVENT_CONNECT_FAIL, sessionA.connectionListener);
        }
    }

    /**
     * Decides whether the next connection failure should trigger a fast reconnect; a session
     * lookup miss leaves the flag unchanged.
     */
    private static void OnDisconnecting(long inst, int reason) {

        SessionState s = SessionRegistry.find(inst);
        ReleaseLogger.logInfo("s = " + s);

        if (s == null)
            return;

        ReleaseLogger.logWarn("OnDisconnecting, inst = " + inst + ", reason = " + reason);

        // An unexpected disconnect shortly after connecting triggers a fast reconnect.
        if (reason != 0 && reason != 5 && connectTime != 0 && System.currentTimeMillis() - connectTime < 8000) {
            needToRetryConnect = true;
            return;
        }

        needToRetryConnect = false;
    }

    /**
     * Notifies the UI, disconnects, detaches the listeners from the static session state so later
     * callbacks forward nothing, stops the virtual channel check and closes the activity;
     * SessionActivity.sessionState must be non-null here because it is dereferenced without a
     * check.
     */
    private static void OnDisconnected(long inst) {
        SessionState s = SessionRegistry.find(inst);
        ReleaseLogger.logInfo("s = " + s);

        if (s == null)
            return;

        ReleaseLogger.logWarn("OnDisconnected, inst = " + inst + ", needToRetryConnect = " + needToRetryConnect);
        if (null != sessionHost) {
            SessionActivity sessionA = (SessionActivity) sessionHost;
            ((MainActivity.SessionCallback) sessionA.eventSender).onUiEvent(sessionA, sessionA.vmId,
                    VmSessionManager.UiEvent.UI_EVENT_DISCONNECTED, sessionA.connectionListener);
            sessionA.disconnectSession(0);
            SessionState current = SessionActivity.sessionState;
            current.uiEventListener = null;
            current.chEventListener = null;
            SessionActivity.sessionState = null;
            TpaChannel channelHandler = sessionA.tpdManager.tpaChannel;
            if (channelHandler != null) {
                channelHandler.setVcCheck(false);
            }
            sessionA.closeActivity();
        }
    }
}
