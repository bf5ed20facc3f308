/*
 * Robolectric tests that drive a remote session from the main screen and judge it by the lines
 * written to the log file at LOG. Each test connects through a list row's connect button, acts on
 * the session's views, then waits for prefix matches of pointer, key, unicode, connect or
 * disconnect lines. The @Before deletes the log and starts a BrokerServer, and the @After resets
 * Screens and stops that broker, so no test sees an earlier test's lines. Before it opens the main
 * screen, connect stores a VdInfoBean for vm1, so the session starts with the chosen control type.
 * The log helpers are static and the broker field is package-visible, so SettingsTest reuses them
 * through its own SessionTest instance.
 */
package com.ralbenia.elcloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.ImageView;
import app.crypto.ImageDecryptor;
import app.preview.ScreenshotLayoutListener;
import com.ralbenia.rdplib.screen.SessionService;
import org.robolectric.Robolectric;
import static org.junit.Assert.assertEquals;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import app.connection.model.VdInfoBean;
import app.connection.viewmodel.VdInfoViewModel;
import f.d.a.connection.VdInfoInsertTask;
import f.d.a.connection.ConnectionRepository;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import android.widget.ListView;
import app.Wait;
import broker.BrokerServer;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote session, from the main screen's connect, against the RDP and broker stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Resolved once, when the class loads: the environment variable wins, otherwise the relative
     * default under target is used.
     */
    private static final Path LOG = Paths.get(System.getenv().getOrDefault("FREERDP_STUB_LOG", "target/freerdp-stub.log"));
    /**
     * Package-visible so SettingsTest can read the port of the broker that its SessionTest
     * instance started.
     */
    BrokerServer broker;
    /**
     * Kept as a field because the capture test builds an ImageView and a ScreenshotLayoutListener
     * on this activity after connect has returned.
     */
    private MainActivity main;

    @Before
    public void startBroker() throws Exception {
        // Lines left over from an earlier test would otherwise satisfy logged before this test's
        // session has written anything.
        Files.deleteIfExists(LOG);
        broker = Screens.startBroker();
    }

    @After
    public void tearDown() {
        Screens.reset();
        broker.stop();
    }

    static List<String> log() {
        try {
            // A log that does not exist yet reads as empty, so a waiting caller keeps checking
            // instead of failing on a missing file.
            return Files.exists(LOG) ? Files.readAllLines(LOG, StandardCharsets.UTF_8) : List.of();
        } catch (Exception e) {
            // Any read error is rethrown as an AssertionError, which fails the test and keeps the
            // cause.
            throw new AssertionError(e);
        }
    }

    static void logged(String line) {
        // Each check rereads the whole file and matches by prefix. The order of lines is not
        // checked, and a line that was already logged satisfies the wait again.
        Wait.until(() -> log().stream().anyMatch(l -> l.startsWith(line)));
    }

    SessionActivity connect() throws Exception {
        // Defaults to control type 1, so every test that calls this overload runs with the ring
        // pointer stored for vm1.
        return connect(1);
    }

    /** Connects to vm1 with the given input control stored for it (0 touch, 1 ring pointer). */
    SessionActivity connect(int control) throws Exception {
        VdInfoBean settings = new VdInfoBean();
        settings.vmId = "vm1";
        settings.vmName = "Office PC";
        settings.controlType = control;
        // The get() blocks until the insert task has run on the repository's executor, so the
        // stored row exists before the main screen and the session read it.
        ConnectionRepository.executor.submit(new VdInfoInsertTask(
                new VdInfoViewModel(RuntimeEnvironment.getApplication()).repository, settings)).get();
        main = Screens.mainScreen(broker.httpPort(), "alice", "alice123", true);
        // Waits for the VM list to hold its two entries before row 0 is clicked, so the click acts
        // on a populated adapter.
        Wait.until(() -> main.vmList != null && main.vmList.size() == 2);
        ListView rows = Screens.listRows(main);
        // Passing null as convertView makes the adapter inflate a fresh row; clicking that row's
        // connected view starts the connect path.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.connected).performClick();
        // The intent that main started for SessionActivity is used to launch that activity.
        SessionActivity session = Screens.launch(SessionActivity.class, Screens.next(main, SessionActivity.class));
        Wait.until(() -> session.sessionView != null && session.sessionView.sessionDrawable != null);
        // connect returns only once this line has been logged and the session view has a drawable,
        // so callers can send input right away.
        logged("channel 1 cmd 200");
        return session;
    }

    @Test
    public void sessionConnectsAndDrawsTheFrame() throws Exception {
        SessionActivity session = connect();
        logged("connect ");
        View view = session.sessionView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shown));
        int frame = session.frameBitmap.getPixel(0, 0), drawn = shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Compares the four bytes of the two ARGB ints one by one (shift 0 blue, 8 green, 16 red,
        // 24 alpha) and allows a difference of 2 per byte for scaling. For example, 0xFF102030
        // against 0xFF112131 passes. This holds only where the frame's pixel at (0,0) has the same
        // colour as the pixel under the view's centre.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Math.abs((frame >> shift & 0xff) - (drawn >> shift & 0xff)) <= 2); // each channel, scaled
        }
    }

    @Test
    public void vmWhoseAddressDoesNotResolveEndsInTheFailureMessage() throws Exception {
        main = Screens.mainScreen(broker.httpPort(), "dave", "dave123", true);
        // This row's connect is expected to fail, so the test waits for the activity to finish and
        // for the failure toast.
        ListView rows = Screens.listRows(main, 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.connected).performClick();
        SessionActivity session = Screens.launch(SessionActivity.class, Screens.next(main, SessionActivity.class));
        Wait.until(session::isFinishing);
        Wait.until(() -> "Failed to establish a connection to the server!".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the failure, main must no longer hold a progress dialog.
        assertNull(main.progressDialog);
    }

    private static void touch(View view, int action, float x, float y, long down) {
        // Uses the caller's down time and the current uptime as the event time, with meta state 0.
        // Passing the same down time to the DOWN and the UP joins them into one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool after it has been dispatched.
        event.recycle();
    }

    @Test
    public void tapClicksUnderTheFingerAndLongPressClicksRight() throws Exception {
        SessionActivity session = connect(0);
        View view = session.sessionView;
        float scale = session.sessionView.scaleFactor;
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 60, down);
        touch(view, MotionEvent.ACTION_UP, 100, 60, down);
        // View coordinates map to remote ones as view / scaleFactor - viewport offset, truncated.
        // For example, with scale 2.0 and viewportX 10, x = 100 / 2 - 10 = 40.
        int x = (int) (100 / scale - session.sessionView.viewportX);
        int y = (int) (60 / scale - session.sessionView.viewportY);
        // The tap must produce both of these flag lines at the mapped point; logged checks each
        // line on its own, not their order.
        logged("cursor " + x + " " + y + " 0x9000");
        logged("cursor " + x + " " + y + " 0x1000");

        long press = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 50, 40, press);
        // Advances the main looper by 1.5 s while the finger stays down, so that the UP below
        // comes after a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(view, MotionEvent.ACTION_UP, 50, 40, press);
        // The long press must log a line with its own flag at the point that (50, 40) maps to.
        logged("cursor " + (int) (50 / scale - session.sessionView.viewportX) + " " + (int) (40 / scale - session.sessionView.viewportY) + " 0xa000");
    }

    @Test
    public void typedTextGoesAsUnicodeAndEnterAsAKey() throws Exception {
        SessionActivity session = connect();
        // Setting the text sends each character as a unicode event: 'h' is 104 and 'i' is 105.
        // Only a down line of the first and an up line of the second are checked.
        session.displayKeyboard.keyboardText.setText("hi");
        logged("unicode 104 down");
        logged("unicode 105 up");
        // The IME done action is sent as key 13, as a down and then an up, not as unicode text.
        session.displayKeyboard.keyboardText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        logged("key 13 down");
        logged("key 13 up");
    }

    @Test
    public void keyBarLatchesCtrlAndAltAndSendsTab() throws Exception {
        SessionActivity session = connect();
        // Ctrl and Alt latch: a first tap logs only their down lines. Tab, tapped while both are
        // held, logs a down and an up. A second tap on Ctrl releases it.
        Screens.tap(session, R.id.controlButtonBT);
        logged("key 17 down");
        Screens.tap(session, R.id.altButtonBT);
        logged("key 18 down");
        Screens.tap(session, R.id.tabButtonBT);
        logged("key 9 down");
        logged("key 9 up");
        Screens.tap(session, R.id.controlButtonBT);
        logged("key 17 up");
    }

    @Test
    public void aCancelledWinPressAndAnExternalCtrlAreReleased() throws Exception {
        SessionActivity session = connect();
        View win = session.displayKeyboard.windowButton;
        long down = SystemClock.uptimeMillis();
        // A Win press that is cancelled, not lifted, must still send the key up.
        touch(win, MotionEvent.ACTION_DOWN, 1, 1, down);
        logged("key 91 down");
        touch(win, MotionEvent.ACTION_CANCEL, 1, 1, down);
        logged("key 91 up");

        View text = session.displayKeyboard.keyboardText;
        // The KeyEvent arguments are down time, event time, action, key code, repeat 0, meta state
        // 0, device id 1 and scan code 0. The left Ctrl is mapped to key 17 as a down and then an
        // up.
        text.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT, 0, 0, 1, 0));
        logged("key 17 down");
        text.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT, 0, 0, 1, 0));
        logged("key 17 up");
        // After the key up, the on-screen keyboard's ctrlPressed flag must be cleared too, not
        // only the remote key.
        assertFalse(session.displayKeyboard.ctrlPressed);
    }

    @Test
    public void directionPadSendsArrowKeys() throws Exception {
        SessionActivity session = connect();
        // Only the down line of each arrow tap is checked: up 38, left 37, down 40, right 39.
        Screens.tap(session, R.id.rudder_btn_up);
        logged("key 38 down");
        Screens.tap(session, R.id.rudder_btn_left);
        logged("key 37 down");
        Screens.tap(session, R.id.rudder_btn_down);
        logged("key 40 down");
        Screens.tap(session, R.id.rudder_btn_right);
        logged("key 39 down");
    }

    @Test
    public void tabBarSwitchesToTheRingWhoseClickGoesToItsPoint() throws Exception {
        // The device has a touchscreen and no mouse.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(
                new InputDevice.Builder().setId(7).setName("touch").setSources(InputDevice.SOURCE_TOUCHSCREEN).build());
        // Starts in touch mode (0), so switching through the tab bar must move the session to the
        // ring (1) and persist that choice.
        SessionActivity session = connect(0);
        Screens.tap(session, R.id.tab_bar_open);
        Screens.tap(session, R.id.btn_tab_bar_control);
        // A non-null gestureDetector is the sign that the ring has been set up after the switch.
        Wait.until(() -> session.controlMode == 1 && session.elring.gestureDetector != null);
        assertEquals(2, session.elring.gestureState.gestureMap.get(8)); // a long press clicks right
        VdInfoBean[] stored = new VdInfoBean[1];
        // Reads vm1's stored settings through LiveData, so the wait checks that the switch was
        // written back as controlType 1.
        new VdInfoViewModel(RuntimeEnvironment.getApplication()).getVdInfoByVmId("vm1").observeForever(v -> stored[0] = v);
        Wait.until(() -> stored[0] != null && Integer.valueOf(1).equals(stored[0].controlType));

        View pointer = session.elring.pointer;
        long down = SystemClock.uptimeMillis();
        touch(pointer, MotionEvent.ACTION_DOWN, 5, 5, down);
        touch(pointer, MotionEvent.ACTION_UP, 5, 5, down);
        float scale = session.sessionView.scaleFactor;
        // The ring's pointer position maps through the same scale and viewport as a finger
        // position.
        int x = (int) (session.elring.getPointerX() / scale - session.sessionView.viewportX);
        int y = (int) (session.elring.getPointerY() / scale - session.sessionView.viewportY);
        logged("cursor " + x + " " + y + " 0x9000");

        // Clearing the log leaves only lines that came from closing the ring, so the three lines
        // below cannot come from earlier input.
        Files.deleteIfExists(LOG);
        Screens.tap(session, R.id.elring_close);
        logged("key 18 down");
        logged("key 115 down");
        logged("key 18 up");
    }

    @Test
    public void backAsksAndYesEndsTheSession() throws Exception {
        SessionActivity session = connect();
        // Back is sent only after the session reports ready.
        Wait.until(() -> session.ready);
        // A back key seen by the keyboard text field before the IME asks for confirmation;
        // btnOtherText is the button tapped to answer yes.
        session.displayKeyboard.keyboardText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.dialogText(R.id.btnOtherText);
        Screens.tapInDialog(R.id.btnOtherText);
        logged("disconnect ");
        Wait.until(session::isFinishing);
    }

    @Test
    public void inTheBackgroundTheServiceCountsDown() throws Exception {
        SessionActivity session = connect();
        // Registers this service instance's binder for SessionService, so a bind from the activity
        // reaches the same object whose notifications are checked.
        SessionService service = Robolectric.buildService(SessionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SessionService.class), service.onBind(null));
        // Calling onStop directly puts the session in the background, which must start the
        // foreground notification.
        session.onStop();
        Wait.until(() -> shadowOf(service).getLastForegroundNotification() != null);
        // After 3 s of looper time, notification 102 must show a countdown text that contains
        // "4:5".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("4:5"));
    }

    @Test
    public void onPauseTheCaptureIsSavedAndBecomesTheThumbnail() throws Exception {
        SessionActivity session = connect();
        session.onPause();
        File capture = new File(session.screenCapturePath);
        // The save thread logs its end once the stream is closed; a file that only has a length
        // may still lack the cipher's last block.
        Wait.until(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("XLog_Rel").stream()
                .anyMatch(item -> item.msg.contains("captureFileName:end")));
        // The capture is decrypted with vm1's key and must be as wide as the session's frame.
        Bitmap thumb = new ImageDecryptor("vm1").decryptImage(capture.getPath());
        assertEquals(session.frameBitmap.getWidth(), thumb.getWidth());

        app.DeviceKeyStore.install();
        ImageView view = new ImageView(main);
        view.layout(0, 0, 200, 100);
        // The listener is given the laid-out 200 by 100 view and vm1. The bitmap it sets must be
        // as wide as the decrypted capture, not resized to the view's width.
        new ScreenshotLayoutListener(main, view, view, "0", "vm1").onGlobalLayout();
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == thumb.getWidth());
    }
}
