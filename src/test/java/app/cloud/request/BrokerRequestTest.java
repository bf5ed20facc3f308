/*
 * Sends each broker request through ConnectionController and VmSessionManager, the client classes
 * the screens call, to a local BrokerServer loaded from a properties file, and checks reply codes
 * and the state kept in sessions. Every reply arrives through a callback that fills an
 * AtomicReference, and Wait.until pumps the main looper until it is set. Each test starts its own
 * broker and builds a bare activity for the calls to use. Afterwards it stops the broker and
 * clears the shared session table.
 */
package app.cloud.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import app.Wait;
import app.account.ConnectionController;
import app.connection.model.ConnectionBean;
import app.log.ProductType;
import app.log.VmSessionManager;
import app.session.SessionInfo;
import broker.BrokerServer;
import com.sun.net.httpserver.HttpServer;
import android.os.Environment;
import android.provider.Settings;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each broker request, sent by the client classes the screens use, against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrokerRequestTest {
    private BrokerServer broker;
    private Activity activity;

    @Before
    public void startBroker() throws Exception {
        broker = new BrokerServer(new File("stubs/broker/broker-data.properties"));
        broker.start(0, 0);
        // Must run before any request is built, so that replies are posted to the main looper that
        // Wait.until drains.
        Wait.mainThreadReplies();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBroker() {
        broker.stop();
        // The session table is static and shared, so without clearing it a session added by one
        // test would be seen by the next.
        VmSessionManager.sessions.clear();
    }

    private void session(String user, String password, ProductType type, int port) {
        VmSessionManager.INSTANCE.addSession(false, "127.0.0.1", port, user, password, type, false, "127.0.0.1", port);
    }

    /**
     * The bean's fields follow their storage columns: host carries the user id, user the password,
     * name the server address and quality the port. The controller reports the auth reply through
     * the callback.
     */
    private RequestAuth.ClientAuthResponse login(String user, String password) {
        ConnectionBean server = new ConnectionBean();
        server.host = user;
        server.user = password;
        server.name = "127.0.0.1";
        server.quality = broker.httpPort();
        server.audioEnabled = false;
        server.videoEnabled = false;
        server.controlType = 1;
        AtomicReference<RequestAuth.ClientAuthResponse> reply = new AtomicReference<>();
        new ConnectionController(activity, null, reply::set).setUserInfo(server);
        Wait.until(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void loginAcceptsRejectsOrAsksForANewPassword() {
        // Without the phone-state permission the login's device id is the device's own secure id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", DeviceInfo.getDeviceId(activity));
        RequestAuth.ClientAuthResponse ok = login("alice", "alice123");
        // R00 accepts the login, a wrong password gives E00, and for carol the broker answers R01,
        // the case the method name calls asking for a new password.
        assertEquals("R00", ok.code);
        assertEquals("alice", ok.userId);
        // A successful login also stores a session under the user id, with its domain taken from
        // the broker's reply.
        assertEquals("CLOUD", VmSessionManager.INSTANCE.getSession("alice").domain);
        assertEquals("E00", login("alice", "nope").code);
        assertEquals("R01", login("carol", "carol123").code);
    }

    @Test
    public void clientInfoFillsTheSessionAndTheAppGroups() {
        session("bob", "bob123", ProductType.PRODUCT_TYPE_ASTATION, broker.httpPort());
        AtomicReference<ClientInfoRequest.ClientInfoResponse> reply = new AtomicReference<>();
        VmSessionManager.INSTANCE.reportClientInfo(activity, "bob", reply::set);
        Wait.until(() -> reply.get() != null);

        assertEquals("R00", reply.get().code);
        assertEquals("Bob Lee", reply.get().userName);
        SessionInfo info = VmSessionManager.INSTANCE.getSession("bob");
        // Session tags and password rules are kept as strings, so the expected values are "30" and
        // "6" rather than numbers.
        assertEquals("30", info.userTag.get("SessionTime"));
        assertEquals("6", info.passwordMin);
        ClientInfoRequest.AppGroup office = info.applicationInfo.appGroupList.get(0);
        assertEquals("Office", office.name);
        assertEquals(2, office.appList.size());
        assertEquals("calc.png", office.appList.get(1).iconPath);
        // Each app carries the name of the group it was listed in, copied from the group onto the
        // app.
        assertEquals("Office", office.appList.get(1).groupName);
    }

    @Test
    public void userInfoListsTheVmsAndKeepsAStatePerVm() {
        session("alice", "alice123", ProductType.PRODUCT_TYPE_DSTATION, broker.httpPort());
        AtomicReference<GetUserInfoRequest.GetUserInfoResponse> reply = new AtomicReference<>();
        VmSessionManager.INSTANCE.getUserInfo(activity, "alice", reply::set);
        Wait.until(() -> reply.get() != null);

        assertEquals("R00", reply.get().code);
        assertEquals(2, reply.get().vmList.size());
        assertEquals("Build Box", reply.get().vmList.get(1).vmName);
        assertEquals("1", reply.get().vmList.get(1).vmStatus);
        // The session keeps the VMs in a map keyed by VM id, separate from the reply's list.
        assertNotNull(VmSessionManager.INSTANCE.getSession("alice").vmList.get("vm2"));
    }

    @Test
    public void vmSessionIsLookedUpForTheRequestedVm() {
        session("alice", "alice123", ProductType.PRODUCT_TYPE_DSTATION, broker.httpPort());
        AtomicReference<GetVMSessionRequest.GetVMSessionResponse> reply = new AtomicReference<>();
        VmSessionManager.INSTANCE.getVmSession(activity, "alice", "vm1", reply::set);
        Wait.until(() -> reply.get() != null);

        assertEquals("R00", reply.get().code);
        assertEquals("vm1", reply.get().vmId);
        assertEquals("Office PC", reply.get().vmName);
    }

    @Test
    public void passwordChangeChecksTheCurrentOneAndStoresTheNew() {
        session("alice", "alice123", ProductType.PRODUCT_TYPE_DSTATION, broker.httpPort());
        AtomicReference<ChangePwdRequest.ChangePwdResponse> wrong = new AtomicReference<>();
        VmSessionManager.INSTANCE.changePassword(activity, "alice", "bad", "newpass1", wrong::set);
        Wait.until(() -> wrong.get() != null);
        // The wrong current password is rejected with E03 before any change; the following call
        // with the right one succeeds.
        assertEquals("E03", wrong.get().code);

        AtomicReference<ChangePwdRequest.ChangePwdResponse> reply = new AtomicReference<>();
        VmSessionManager.INSTANCE.changePassword(activity, "alice", "alice123", "newpass1", reply::set);
        Wait.until(() -> reply.get() != null);
        assertEquals("R00", reply.get().code);
        // Reading the broker's own stored property shows that the new password reached the broker.
        assertEquals("newpass1", broker.get("user.alice.password"));
    }

    @Test
    public void appIconIsDownloadedThenServedFromTheCache() {
        session("bob", "bob123", ProductType.PRODUCT_TYPE_ASTATION, broker.httpPort());
        AtomicReference<Bitmap> icon = new AtomicReference<>();
        VmSessionManager.INSTANCE.fetchFile(activity, "bob", "calc.png", icon::set);
        Wait.until(() -> icon.get() != null);
        assertEquals(24, icon.get().getWidth());

        // With the broker stopped the bitmap can only come from the local cache. Because no
        // Wait.until follows the call, the cached fetch must call back before fetchFile returns,
        // or cached.get() would still be null.
        broker.stop();
        AtomicReference<Bitmap> cached = new AtomicReference<>();
        VmSessionManager.INSTANCE.fetchFile(activity, "bob", "calc.png", cached::set);
        assertEquals(24, cached.get().getWidth());
    }

    @Test
    public void anEmptyCachedIconIsFetchedAgainFromAServerThatSendsNoDate() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/broker/icons/calc.png"));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with 200 and the exact length of the PNG bytes, whatever file is
        // asked for.
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        plain.start();
        try {
            session("bob", "bob123", ProductType.PRODUCT_TYPE_ASTATION, plain.getAddress().getPort());
            // The cache file lives under the documents directory, in a folder named after the
            // server host, as the length check at the end confirms.
            File cached = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "127.0.0.1/calc.png");
            cached.getParentFile().mkdirs();
            // Leaves a zero-length file in the cache, so the fetch finds an entry that holds no
            // image.
            new FileOutputStream(cached).close();
            AtomicReference<Bitmap> icon = new AtomicReference<>();
            VmSessionManager.INSTANCE.fetchFile(activity, "bob", "calc.png", icon::set);
            Wait.until(() -> icon.get() != null);
            assertEquals(24, icon.get().getWidth());
            // The cache file now holds the whole PNG, so the empty entry was downloaded again and
            // replaced rather than decoded.
            assertEquals(png.length, cached.length());
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void noAnswerIsTR01AndAnUnreadableReplyTR02() throws Exception {
        int closed;
        // The port is taken from a socket that is closed at once, so nothing listens there and the
        // request cannot connect, which gives TR01.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        session("alice", "alice123", ProductType.PRODUCT_TYPE_DSTATION, closed);
        AtomicReference<GetUserInfoRequest.GetUserInfoResponse> none = new AtomicReference<>();
        VmSessionManager.INSTANCE.getUserInfo(activity, "alice", none::set);
        Wait.until(() -> none.get() != null);
        assertEquals("TR01", none.get().code);

        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            // A 500 with a length of -1 sends no body, so the reply cannot be read and the request
            // maps it to TR02.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        try {
            session("alice", "alice123", ProductType.PRODUCT_TYPE_DSTATION, broken.getAddress().getPort());
            AtomicReference<GetUserInfoRequest.GetUserInfoResponse> garbled = new AtomicReference<>();
            VmSessionManager.INSTANCE.getUserInfo(activity, "alice", garbled::set);
            Wait.until(() -> garbled.get() != null);
            assertEquals("TR02", garbled.get().code);
            // Even on failure the VM list is empty rather than null, and desc carries text for the
            // screen to show.
            assertTrue(garbled.get().vmList.isEmpty());
            assertFalse(garbled.get().desc.isEmpty());
        } finally {
            broken.stop(0);
        }
    }
}
