/*
 * Robolectric tests of the settings screen opened from a list row's more menu, and of the screen
 * that offers the build and service choices. A SessionTest instance is used only for its broker
 * lifecycle, its fresh log and logged, so @Before and @After delegate to it. The settings tests
 * pick a control type and a 1280-wide user resolution, reopen settings to see both marked, then
 * connect and check that the session state carries them. The choice-screen tests check which
 * activity each choice leads to, given the saved servers and the defaultServerName preference.
 */
package com.ralbenia.elcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.Wait;
import app.connection.model.VdInfoBean;
import app.connection.viewmodel.VdInfoViewModel;
import app.log.VmSessionManager;
import app.session.SessionState;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.rdplib.screen.SessionActivity;
import f.d.a.connection.VdInfoInsertTask;
import f.d.a.connection.ConnectionRepository;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The settings screen from the main screen's more menu, and the build/service choice screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Not run as a test here; each call to startBroker deletes the log and starts a new broker,
     * and tearDown stops that broker.
     */
    private final SessionTest sessions = new SessionTest();

    @Before
    public void startBroker() throws Exception {
        sessions.startBroker();
    }

    @After
    public void tearDown() {
        sessions.tearDown();
    }

    private static SettingsActivity openSettings(MainActivity main, int row) {
        ListView rows = Screens.listRows(main);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.moreBtn).performClick();
        // The settings item is found in the most recent popup, which is the one the more button
        // has just opened.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.menu_setting).performClick();
        SettingsActivity settings = Screens.follow(main, SettingsActivity.class);
        // A VM row fills vmSettingsData and an app-server row fills serverSettingsData, so waiting
        // for either covers both kinds.
        Wait.until(() -> settings.vmSettingsData != null || settings.serverSettingsData != null);
        return settings;
    }

    private static boolean checked(SettingsActivity settings, TextView row) {
        // A row counts as chosen when its left compound drawable is the very same object as
        // checkSelectedIcon; this is an identity comparison, not an equals check.
        return row.getCompoundDrawables()[0] == settings.checkSelectedIcon;
    }

    /** Picks a control row and user resolution 1280 by the SeekBar's keys, then leaves by the back key. */
    private static void choose(SettingsActivity settings, int controlRow) {
        Screens.tap(settings, controlRow);
        Screens.tap(settings, R.id.userResolution);
        // Up to ten key presses move the SeekBar toward 1280, right when below and left when
        // above, and the loop stops early once userWidth is 1280. A start more than ten presses
        // away leaves the width off, and assertCarried then fails.
        for (int i = 0; i < 10 && settings.userWidth != 1280; i++) {
            KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, settings.userWidth < 1280 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
            settings.resolutionSeekBar.onKeyDown(key.getKeyCode(), key);
        }
        // Leaving by back must finish the screen, and the reopen checks below show whether the
        // choices were kept.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    private static void assertCarried(SessionState state, int control) {
        assertEquals(control, state.controlMode);
        // 102 is the resolution type expected after choosing the user resolution, and the width
        // set by the SeekBar reaches displayInfo.
        assertEquals(102, state.resolutionType);
        assertEquals(1280, state.displayInfo.defaultWidth);
    }

    @Test
    public void vmSettingsAreKeptAndStartItsSession() throws Exception {
        VdInfoBean touch = new VdInfoBean();
        touch.vmId = "vm1";
        touch.vmName = "Office PC";
        // Stored as touch (0) first, so choosing the ring row must change vm1's control type to 1.
        touch.controlType = 0;
        ConnectionRepository.executor.submit(new VdInfoInsertTask(
                new VdInfoViewModel(RuntimeEnvironment.getApplication()).repository, touch)).get();
        MainActivity main = Screens.mainScreen(sessions.broker.httpPort(), "alice", "alice123", true);
        choose(openSettings(main, 0), R.id.elringType);

        SettingsActivity again = openSettings(main, 0);
        Wait.until(() -> checked(again, again.elringTypeView) && checked(again, again.userResolutionView));
        assertTrue(again.userResolutionView.getText().toString().contains("(1280x"));
        again.finish();

        ListView rows = Screens.listRows(main);
        // Connects only once the user's session in VmSessionManager shows control mode 1 for vm1.
        Wait.until(() -> VmSessionManager.INSTANCE.getSession("alice").vmList.get("vm1").controlMode == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.connected).performClick();
        Screens.launch(SessionActivity.class, Screens.next(main, SessionActivity.class));
        // The state is read from the static SessionActivity.sessionState after launch, and the
        // connect line shows that the session really started.
        assertCarried(SessionActivity.sessionState, 1);
        SessionTest.logged("connect ");
    }

    @Test
    public void appServerSettingsAreKeptInItsRowAndStartItsApps() throws Exception {
        MainActivity main = Screens.mainScreen(sessions.broker.httpPort(), "bob", "bob123", false);
        choose(openSettings(main, 1), R.id.touchType);

        SettingsActivity again = openSettings(main, 1);
        Wait.until(() -> checked(again, again.touchTypeView) && checked(again, again.userResolutionView));
        // The app-server row keeps its choice in serverSettingsData, here touch (0).
        assertEquals(Integer.valueOf(0), again.serverSettingsData.controlType);
        again.finish();

        ListView rows = Screens.listRows(main);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.connected).performClick();
        // The activity is not launched; the carried values are read from the user's
        // appSessionState.
        Screens.next(main, SessionActivity.class);
        assertCarried(VmSessionManager.INSTANCE.getSession("bob").appSessionState, 0);
    }

    /** Picks a type and next on a fresh choice screen, which is closed again once it has moved on. */
    private static Intent choose(int type, Class<?> expected) {
        // Each call builds a new screen and tears it down through pause, stop and destroy, so one
        // test's calls do not share an activity.
        ActivityController<TestTypeActivity> screen = Robolectric.buildActivity(TestTypeActivity.class, new Intent()).setup();
        Screens.tap(screen.get(), type);
        Screens.tap(screen.get(), R.id.btn_next);
        Intent next = Screens.next(screen.get(), expected);
        screen.pause().stop().destroy();
        return next;
    }

    @Test
    public void serviceTypeOpensLogin() {
        choose(R.id.service_type, LoginActivity.class);
    }

    @Test
    public void buildTypeRoutesByTheSavedServers() throws Exception {
        // With no saved server, the build choice leads to EmptyServerActivity; after a server is
        // saved, it leads to ServerSelectActivity.
        choose(R.id.build_type, EmptyServerActivity.class);
        long id = Screens.saveServer("Office", sessions.broker.httpPort(), true, "alice", "alice123", false);
        choose(R.id.build_type, ServerSelectActivity.class);

        // commit() writes synchronously, so the preference is in place before the next choice
        // screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("LINKER", Context.MODE_PRIVATE).edit()
                .putString("defaultServerName", "Office").commit();
        Intent login = choose(R.id.build_type, LoginActivity.class);
        // The -1 default makes a missing extra fail the comparison with the saved server's id.
        assertEquals(id, login.getLongExtra("selectedServerDBID", -1));
    }

    @Test
    public void buildTypeAutoLogsInWithTheDefaultServer() throws Exception {
        // The last argument is true here, unlike the false in the previous test; together with the
        // default server, the build choice then goes straight to MainActivity.
        Screens.saveServer("Office", sessions.broker.httpPort(), true, "alice", "alice123", true);
        RuntimeEnvironment.getApplication().getSharedPreferences("LINKER", Context.MODE_PRIVATE).edit()
                .putString("defaultServerName", "Office").commit();
        choose(R.id.build_type, MainActivity.class);
    }
}
