package com.ralbenia.elcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.Wait;
import broker.BrokerServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.log.VmSessionManager;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.data.LinkerDatabase;
import com.ralbenia.elcloud.main.ListModeFragment;
import com.ralbenia.rdplib.screen.SessionActivity;
import f.d.a.connection.ConnectionInsertTask;
import f.d.a.connection.ConnectionRepository;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests do as the host and the user: start screens, tap views, read dialogs. */
public final class Screens {
    private Screens() {
    }

    /**
     * The screens launched since the last reset, ended there so that none of their observers reads
     * the next test's database. A session stays: its stop hands it to SessionService, which only
     * the tests that need it bind.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        if (cls != SessionActivity.class) launched.add(screen);
        return screen.get();
    }

    /**
     * The screen the activity asked to start, which must be of the given class; requests the system
     * answers (permissions) are passed over.
     */
    public static Intent next(Activity from, Class<?> expected) {
        Intent[] seen = new Intent[1];
        Wait.until(() -> (seen[0] = shadowOf(from).getNextStartedActivity()) != null && seen[0].getComponent() != null);
        assertEquals(expected.getName(), seen[0].getComponent().getClassName());
        return seen[0];
    }

    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return launch(cls, next(from, cls));
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        Wait.until(() -> true);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of a view in the newest dialog, once one that holds it is showing. */
    public static String dialogText(int id) {
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void typeInDialog(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    public static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        Wait.until(() -> true);
    }

    /** Stores a server row as registering one does, and returns its id. */
    public static long saveServer(String name, int port, boolean desktop, String user, String password, boolean autoLogin) throws Exception {
        ConnectionViewModel model = new ConnectionViewModel(RuntimeEnvironment.getApplication());
        ConnectionBean bean = new ConnectionBean();
        bean.controlType = desktop ? 1 : 0;
        bean.password = name;
        bean.name = "127.0.0.1";
        bean.quality = port;
        bean.audioEnabled = false;
        bean.videoEnabled = false;
        bean.host = user;
        bean.user = password;
        bean.autoConnect = autoLogin;
        return ConnectionRepository.executor.submit(new ConnectionInsertTask(model.repository, bean)).get();
    }

    /** The main screen for a saved server of the given user, as login opens it. */
    public static MainActivity mainScreen(int port, String user, String password, boolean desktop) throws Exception {
        long id = saveServer("Office", port, desktop, user, password, false);
        return launch(MainActivity.class, new Intent().putExtra("selectedServerDBID", id)
                .putExtra("selectedUserId", user).putExtra("selectedServerType", desktop ? 1 : 0));
    }

    /** The main screen's list view, once it shows its two rows. */
    public static ListView listRows(MainActivity main) {
        return listRows(main, 2);
    }

    public static ListView listRows(MainActivity main, int count) {
        tap(main, R.id.listMode);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListModeFragment);
        ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.listMode);
        Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        return rows;
    }

    /** A fresh database and the broker stand-in on a loopback port, replying on the main thread. */
    public static BrokerServer startBroker() throws Exception {
        reset();
        BrokerServer broker = new BrokerServer(new File("stubs/broker/broker-data.properties"));
        broker.start(0, 0);
        Wait.mainThreadReplies();
        return broker;
    }

    public static void reset() {
        // the main screen's delayed return to its first tab runs while the screens still stand
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (ActivityController<?> screen : launched) screen.pause().stop().destroy();
        launched.clear();
        // writes the screens queued finish first, so none lands in the next test's database
        java.util.concurrent.ThreadPoolExecutor writes = (java.util.concurrent.ThreadPoolExecutor) ConnectionRepository.executor;
        Wait.until(() -> writes.getActiveCount() == 0 && writes.getQueue().isEmpty());
        if (LinkerDatabase.instance != null) LinkerDatabase.instance.close();
        LinkerDatabase.instance = null;
        ConnectionRepository.instance = null;
        RuntimeEnvironment.getApplication().deleteDatabase("clouder.db");
        VmSessionManager.sessions.clear();
        VmSessionManager.listener = null;
    }
}
