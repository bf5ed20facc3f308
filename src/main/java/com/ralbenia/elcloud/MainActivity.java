/*
 * Hosts the screen that lists a user's virtual desktops for one server. It shows one fragment per
 * bottom-navigation tab, and on the first tab it uses the slide, tile or list layout stored under
 * "viewType" in preferences. Server work goes through the VmSessionManager singleton and through
 * Retrofit calls built here, with replies handed to listener objects that receive this activity.
 * Those paths share vmList, accountInfo and one progressDialog slot, and most calls read
 * accountInfo.host, so accountInfo must be set before they run. Lifecycle order: onCreate restores
 * selection state and shows the first tab, onStart observes the connection record and shows a
 * loading dialog, onResume checks runtime permissions, and onDestroy cancels status timers and
 * drops the session.
 */
package com.ralbenia.elcloud;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.main.ListModeFragment;
import com.ralbenia.elcloud.main.SlideModeFragment;
import com.ralbenia.elcloud.main.TileModeFragment;

import app.account.BottomNavListener;
import app.account.DialogDismissListener;
import app.account.MainCallback;
import app.account.MainRetryListener;
import app.account.MenuUpdateObserver;
import app.account.NoopDismissListener;
import app.account.PasswordPolicy;
import app.account.PermissionDialogRunnable;
import app.account.SessionConnectListener;
import app.account.SessionLaunchListener;
import app.cloud.client.StartSessionCallback;
import app.account.MainUserInfoCallback;
import app.cloud.client.VmSessionStatusCallback;
import app.account.VmStatusCallback;
import app.account.VmStatusChangeCallback;
import app.connection.model.ConnectionBean;
import app.connection.model.VdInfoBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.connection.viewmodel.VdInfoViewModel;
import app.ui.dialog.InfoDialog;
import app.preview.MainViewModel;
import app.log.ReleaseLogger;
import app.log.SessionOptions;
import app.log.VmSessionManager;
import app.cloud.request.ApiService;
import app.cloud.request.NLBRequest;
import app.cloud.request.ServerInfoCallback;
import app.cloud.request.ClientInfoRequest;
import app.cloud.request.DeviceInfo;
import app.cloud.request.GetUserInfoRequest;
import app.cloud.request.GetVMSessionRequest;
import app.cloud.request.ImageRequest;
import app.cloud.request.AssignVmRequest;
import app.cloud.request.VmStatusRequest;
import app.session.SessionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    public ImageButton slideModeButton, tileModeButton, listModeButton;
    public String savedViewMode, currentViewMode;
    public SharedPreferences prefs;
    public MainViewModel vmListViewModel;
    public ConnectionViewModel vmViewModel;
    public VdInfoViewModel serverViewModel;
    public int selectedMenuItemId;
    public Long selectedServerDbId;
    public String selectedUserId;
    public int selectedServerType;
    /**
     * Boxed Integer starting at 0. When it is above zero, onBackPressed decrements it and
     * publishes the new value to vmListViewModel.selectedIndex.
     */
    public Integer backPressCount = 0;
    /**
     * The one loading dialog slot shared by every path. Each dismiss in this class is followed by
     * setting it to null, so onUiEvent's null check can tell whether a dialog is already up.
     */
    public AppCompatDialog progressDialog;
    /**
     * Static, and set to this activity in onCreate. showLoading and getUserInfo calls here use it
     * as their Context.
     */
    public static Context appContext;
    public final VmSessionManager manager = VmSessionManager.INSTANCE;
    public ArrayList<GetUserInfoRequest.VmInfo> vmList;
    public ConnectionBean accountInfo;
    public BottomNavigationView bottomNavigation;
    /**
     * At most one Timer per VM id: scheduleStatusPoll replaces an entry and onDestroy cancels them
     * all.
     */
    public final HashMap<String, Timer> statusTimers = new HashMap<>();
    public final HashMap<String, VdInfoBean> vmStatusMap = new HashMap<>();
    public final HashMap<String, String> vmRequestMap = new HashMap<>();
    /**
     * Tag for the requestPermissions call in onResume; the permission result comes back carrying
     * this value.
     */
    public static int PERMISSION_REQUEST_CODE = 8197;
    public final PasswordPolicy permissionHelper = new PasswordPolicy();
    public Runnable pendingPermissionAction = null;   //권한 체크
    public Runnable permissionDeniedAction = null;   //권한 체크

    public String selectedVmName;
    public String lastVmStatus;
    public String selectedVmStatus;
    public String selectedVmId;

    /**
     * Builds a new fragment on every call, passing selectedUserId and selectedServerType. Null or
     * any other string shows nothing and leaves the current fragment in place.
     */
    public final void showViewModeFragment(String viewMode) {
        if (viewMode == null) return;
        switch (viewMode) {
            case "TileMode":
                showFragment(new TileModeFragment(selectedUserId, selectedServerType));
                break;
            case "SlideMode":
                showFragment(new SlideModeFragment(selectedUserId, selectedServerType));
                break;
            case "ListMode":
                showFragment(new ListModeFragment(selectedUserId, selectedServerType));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that phones request sensor portrait before the layout is
        // inflated. Tablets keep the default orientation.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = this;

        ImageView imageView = findViewById(R.id.bi);
        imageView.setImageResource(R.drawable.linker_bi);

        vmListViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        serverViewModel = new ViewModelProvider(this).get(VdInfoViewModel.class);

        prefs = getApplicationContext().getSharedPreferences("LINKER", Context.MODE_PRIVATE);

        slideModeButton = findViewById(R.id.slideMode);
        tileModeButton = findViewById(R.id.tileMode);
        listModeButton = findViewById(R.id.listMode);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        slideModeButton.setOnClickListener(this);
        tileModeButton.setOnClickListener(this);
        listModeButton.setOnClickListener(this);

        // Falls back to "SlideMode" when nothing has been saved. Each branch marks only its own
        // button as selected; any other stored value leaves the backgrounds as the layout defines
        // them.
        savedViewMode = prefs.getString("viewType", "SlideMode");
        if (savedViewMode.equals("SlideMode")) {
            // slide mode
            slideModeButton.setBackgroundResource(R.drawable.icon_slide_select);
            tileModeButton.setBackgroundResource(R.drawable.icon_tile_default);
            listModeButton.setBackgroundResource(R.drawable.icon_list_default);

        } else if (savedViewMode.equals("TileMode")) {
            // tile mode
            slideModeButton.setBackgroundResource(R.drawable.icon_slide_default);
            tileModeButton.setBackgroundResource(R.drawable.icon_tile_select);
            listModeButton.setBackgroundResource(R.drawable.icon_list_default);

        } else if (savedViewMode.equals("ListMode")) {
            // list mode
            slideModeButton.setBackgroundResource(R.drawable.icon_slide_default);
            tileModeButton.setBackgroundResource(R.drawable.icon_tile_default);
            listModeButton.setBackgroundResource(R.drawable.icon_list_select);
        }

        // Tablets have no slide button, so a stored "SlideMode" is rewritten to "TileMode" and
        // saved. onTabSelected reads the preference again, and because apply() updates the
        // in-memory copy at once, that read sees "TileMode".
        if (isTablet) {
            slideModeButton.setVisibility(View.GONE);

            if (savedViewMode.equals("SlideMode")) {
                savedViewMode = "TileMode";
                saveViewType(savedViewMode);
            }

            tileModeButton.setSelected(true);
        }

        bottomNavigation.setItemIconTintList(null);
        // Runs before the listener on the next line is set, so it does not reach
        // BottomNavListener. The tab content is shown by the onTabSelected call further down.
        bottomNavigation.setSelectedItemId(R.id.tab_myVD);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavListener(this));

        // On recreation the four selection values come from the bundle written by
        // onSaveInstanceState. On a fresh start they come from the intent, with the server DB id
        // defaulting to -1 and the server type to 1.
        if (savedInstanceState != null) {
            selectedServerDbId = savedInstanceState.getLong("selectedServerDBID");
            selectedMenuItemId = savedInstanceState.getInt("selectedItem");
            selectedUserId = savedInstanceState.getString("selectedUserId");
            selectedServerType = savedInstanceState.getInt("selectedServerType");
        } else {
            Intent intent = getIntent();
            selectedServerDbId = intent.getLongExtra("selectedServerDBID", -1L);
            selectedUserId = intent.getStringExtra("selectedUserId");
            selectedServerType = intent.getIntExtra("selectedServerType", 1);
        }


        // A fresh start always opens the first menu item. A restored id that is no longer in the
        // menu makes findItem return null, and the check below falls back to the first item.
        MenuItem selectedItem = null;

        if (savedInstanceState != null) {
            selectedItem = bottomNavigation.getMenu().findItem(selectedMenuItemId);
        } else {
            selectedItem = bottomNavigation.getMenu().getItem(0);
        }

        if (selectedItem == null) {
            selectedItem = bottomNavigation.getMenu().getItem(0);
        }

        onTabSelected(selectedItem);

        // Static, so each new instance replaces the listener of the previous one.
        VmSessionManager.listener = new SessionCallback();
    }

    /**
     * The host side of the session events: each onCreate installs a new one as the static
     * listener, and the dialogs it opens use the Context passed in with the event.
     */
    public class SessionCallback implements VmSessionManager.Listener {
            /**
             * Reference to the activity that created this callback instance.
             */
            public final MainActivity activity = MainActivity.this;

            @Override
            public boolean onUiEvent(Context uiContext, String vmId, VmSessionManager.UiEvent uiEventType, SessionOptions sessionOptions) {
                ReleaseLogger.logInfo("uiEventType = " + uiEventType);

                // events 0, 3, 4 show the loading dialog, 1, 2, 5 close it, 6 asks before disconnecting
                switch (uiEventType.ordinal()) {
                    case 0:
                    case 3:
                    case 4:
                        // The null check keeps repeated start events from stacking several loading
                        // dialogs. Returning true reports the event as handled, and unlisted
                        // ordinals return false.
                        if (progressDialog == null) progressDialog = InfoDialog.showLoading(uiContext);

                        return true;
                    case 1:
                    case 2:
                    case 5:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        return true;
                    case 6:
                        // "No" only closes the dialog; "yes" hands this callback, the session
                        // options and the VM id to SessionConnectListener.
                        InfoDialog.showInfo(
                                uiContext,
                                getString(R.string.alert_dialog_info_title),
                                getString(R.string.alert_dialog_disconnect_msg),
                                getString(R.string.alert_dialog_no),
                                DialogDismissListener.INSTANCE,
                                uiContext.getString(R.string.alert_dialog_yes),
                                new SessionConnectListener(this, sessionOptions, vmId),
                                true
                        );

                        return true;
                    default:
                        return false;
                }
            }
    }

    /**
     * Re-reads "viewType" on every call, even when item is null. selectedMenuItemId is recorded
     * for any non-null item, including ids not matched below, and onBackPressed and
     * onSaveInstanceState use it.
     */
    public void onTabSelected(MenuItem item) {
        savedViewMode = prefs.getString("viewType", "SlideMode");
        if (item == null) return;

        switch (item.getItemId()) {
            case R.id.tab_myVD:
                // 선택된 뷰 모드에 해당하는 Fragment 표시
                showViewModeFragment(savedViewMode);

                // The view with id layout is shown only on the first tab and hidden on the
                // user-info and help tabs; refresh leaves it as it is.
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                break;
            case R.id.tab_refresh:
                // A controlType of 0 reports client info and replies to MainCallback; any other
                // value re-fetches user info into MainUserInfoCallback. In both cases the current
                // fragment stays.
                if (accountInfo.controlType == 0) {
                    manager.reportClientInfo(this, accountInfo.host, vmSessionCallback);
                } else {
                    manager.getUserInfo(appContext, accountInfo.host, vmRefreshCallback);
                }

                progressDialog = InfoDialog.showLoading(appContext);

                break;
            case R.id.tab_userinfo:
                // The fragment gets the navigation view through a field rather than a constructor
                // argument, so it must be set before showFragment.
                UserInfoFragment fragment = new UserInfoFragment(selectedServerDbId, selectedUserId);
                fragment.bottomNavigation = bottomNavigation; // 🛠 BottomNavigationView 전달

                showFragment(fragment);

                findViewById(R.id.layout).setVisibility(View.GONE);
                break;
            case R.id.tab_help:
                showFragment(new GestureHelpFragment());

                findViewById(R.id.layout).setVisibility(View.GONE);
                break;
        }

        selectedMenuItemId = item.getItemId();
    }

    public void showFragment(Fragment fragment) {
        // Replaces whatever is in the container. commit() only schedules the transaction, and
        // calling it after the state has been saved throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void refreshVmStatus(String vmId, ImageRequest.ImageCallback imageCallback) {
        // Does nothing until accountInfo is set. Otherwise the fetch uses the application Context
        // and delivers its result only through imageCallback.
        if (accountInfo == null) return;

        manager.fetchFile(
                getApplicationContext(),
                accountInfo.host,
                vmId,
                imageCallback
        );
    }

    /**
     * Only "viewType" is written; the other "LINKER" preferences (the default server) stay.
     * apply() writes asynchronously.
     */
    public final void saveViewType(String viewType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("viewType", viewType);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        // Each branch saves the mode, updates the three button backgrounds and swaps the fragment.
        // Clicks from other views are ignored.
        if (v.getId() == R.id.slideMode) {
            currentViewMode = "SlideMode";

            saveViewType(currentViewMode);

            slideModeButton.setBackgroundResource(R.drawable.icon_slide_select);
            tileModeButton.setBackgroundResource(R.drawable.icon_tile_default);
            listModeButton.setBackgroundResource(R.drawable.icon_list_default);

            showViewModeFragment(currentViewMode);
        } else if (v.getId() == R.id.tileMode) {
            currentViewMode = "TileMode";

            saveViewType(currentViewMode);

            slideModeButton.setBackgroundResource(R.drawable.icon_slide_default);
            tileModeButton.setBackgroundResource(R.drawable.icon_tile_select);
            listModeButton.setBackgroundResource(R.drawable.icon_list_default);

            showViewModeFragment(currentViewMode);
        } else if (v.getId() == R.id.listMode) {
            currentViewMode = "ListMode";

            saveViewType(currentViewMode);

            slideModeButton.setBackgroundResource(R.drawable.icon_slide_default);
            tileModeButton.setBackgroundResource(R.drawable.icon_tile_default);
            listModeButton.setBackgroundResource(R.drawable.icon_list_select);

            showViewModeFragment(currentViewMode);
        }
    }

    public final void handleVmResult(String errorCode, String errorMessage) {
        // Skips dialogs once the activity is finishing.
        if (isFinishing()) return;

        // A recoverable code opens the change-password dialog and returns early, so progressDialog
        // stays open on that path. Any other code shows the login error and then closes the
        // loading dialog.
        if (permissionHelper.isRecoverableError(errorCode)) {
            permissionHelper.showChangePasswordDialog(this, accountInfo.host, accountInfo, vmViewModel);
            return;
        }

        permissionHelper.showLoginError(this, errorCode, errorMessage);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void changeVmStatus(String vmId, String vmStatus, boolean runVd) {
        // The list first shows status "4" locally, before the server answers.
        setVmStatus(vmId, "4");

        VmStatusChangeCallback statusCallback = new VmStatusChangeCallback(
                this,
                vmStatus,
                vmId,
                runVd
        );

        // The request is only sent when VmSessionManager holds a session for this host; otherwise
        // nothing goes out.
        SessionInfo sessionInfo = manager.getSession(accountInfo.host);
        if (sessionInfo != null) {
            VmStatusRequest request = new VmStatusRequest(this, sessionInfo);
            request.initClient(request.sessionInfo.isSSL);

            Retrofit.Builder builder = new Retrofit.Builder();
            SessionInfo info = request.sessionInfo;
            // The base URL is built from the session's SSL flag, address and port with an empty
            // path. The scalars converter makes replies arrive as plain strings.
            builder.baseUrl(request.buildUrl(info.isSSL, info.address, String.valueOf(info.port), ""));
            builder.client(request.getClient());
            builder.addConverterFactory(ScalarsConverterFactory.create());
            ApiService apiService = builder.build().create(ApiService.class);

            // Written with its full name because app.account.VmStatusCallback is imported under
            // the same simple name. Arguments are the "android" platform tag, the device locale
            // code, the VM id and the requested status.
            apiService.changeVmStatus("android", DeviceInfo.getLocaleCode(request.context), vmId, vmStatus)
                    .enqueue(new app.cloud.request.VmStatusCallback(request, statusCallback));
        }

        // Closes the loading dialog right after the call is queued, whether or not a request was
        // sent, not when the reply arrives.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A null status is ignored. Only the first VM with a matching id is changed, and the same list
     * object is then set on tileList so its observers redraw.
     */
    public final void setVmStatus(String vmId, String vmStatus) {
        if (vmStatus == null) return;

        for (GetUserInfoRequest.VmInfo vmInfo : vmList) {
            if (vmInfo.vmId.equals(vmId)) {
                vmInfo.vmStatus = vmStatus;

                vmListViewModel.tileList.setValue(vmList);
                break;
            }
        }
    }

    /**
     * Keeps one pending poll per VM: an earlier timer for the same id is cancelled first. Example:
     * two calls for one id within the delay run only the second task. The delay is in
     * milliseconds, and each poll gets its own Timer thread.
     */
    public final void scheduleStatusPoll(final String vmId, final String requestStatus, final boolean runVd, int delay) {
        ReleaseLogger.logInfo("vmId = " + vmId
                + ", requestStatus = " + requestStatus
                + ", isRunVD = " + runVd
                + ", delay = " + delay);

        Timer oldTimer = statusTimers.get(vmId);
        if (oldTimer != null) {
            oldTimer.cancel();
            statusTimers.remove(vmId);
        }

        Timer timer = new Timer();
        statusTimers.put(vmId, timer);

        timer.schedule(new VmStatusTimerTask(vmId, requestStatus, runVd), delay);
    }

    /** One status poll: asks for the user's VMs and hands the reply to VmStatusCallback. */
    public class VmStatusTimerTask extends TimerTask {
        public final MainActivity activity = MainActivity.this;
        public final String vmId;
        public final String requestStatus;
        public final boolean runVd;

        public VmStatusTimerTask(String vmId, String requestStatus, boolean runVd) {
            this.vmId = vmId;
            this.requestStatus = requestStatus;
            this.runVd = runVd;
        }

        @Override
        public void run() {
            // Runs on the Timer's thread, not the main thread, so it passes the application
            // Context. The reply and the poll's parameters go to app.account.VmStatusCallback
            // together with this task.
            manager.getUserInfo(
                    getApplicationContext(),
                    accountInfo.host,
                    new VmStatusCallback(
                    this,
                    vmId,
                    requestStatus,
                    runVd
            ));
        }
    }

    public void startClientSession(ClientInfoRequest.AppInfo appInfo) {
        // The loading dialog opens before the session lookup, so it is shown even when no request
        // follows.
        progressDialog = InfoDialog.showLoading(appContext);

        StartSessionCallback sessionCallback = new StartSessionCallback(this, appInfo);

        SessionInfo sessionInfo = manager.getSession(accountInfo.host);
        if (sessionInfo != null) {
            NLBRequest request = new NLBRequest(this, sessionInfo, appInfo);
            request.initClient(request.sessionInfo.isSSL);

            Retrofit.Builder builder = new Retrofit.Builder();
            SessionInfo info = request.sessionInfo;
            builder.baseUrl(request.buildUrl(info.isSSL, info.address, String.valueOf(info.port), ""));
            builder.client(request.getClient());
            builder.addConverterFactory(ScalarsConverterFactory.create());
            ApiService apiService = builder.build().create(ApiService.class);

            // The device string is the Wi-Fi IP, the MAC address followed by "*", and the device
            // id twice, all joined by "|".
            String deviceName = DeviceInfo.getWifiIpAddress(request.context);
            String osVersion = DeviceInfo.getMacAddress(request.context);
            String deviceInfo = deviceName + "|" + osVersion + "*|" + DeviceInfo.getDeviceId(request.context)
                    + "|" + DeviceInfo.getDeviceId(request.context);

            ReleaseLogger.logInfo("sessionInfo.logSequence = " + request.sessionInfo.logSequence);

            // The second argument joins user id, app code, "*" and the session's log sequence with
            // "|"; the last argument is the literal "0".
            apiService.getAppServerInfo(
                    "android",
                    request.sessionInfo.userId + "|" + request.appInfo.code + "|*|" + request.sessionInfo.logSequence,
                    deviceInfo,
                    DeviceInfo.getLocaleCode(request.context),
                    "0"
            ).enqueue(new ServerInfoCallback(request, sessionCallback));
        }
    }

    public final GetUserInfoRequest.VmInfo findVmInfo(String vmId) {
        // Linear scan that returns the first VM whose id matches, or null when vmList has none.
        for (GetUserInfoRequest.VmInfo vmInfo : vmList) {
            if (vmInfo.vmId.equals(vmId)) {
                return vmInfo;
            }
        }

        return null;
    }

    public void connectVm(String vmId) {
        // Recorded even when the id is not found below.
        selectedVmId = vmId;

        GetUserInfoRequest.VmInfo vmInfo = findVmInfo(vmId);
        if (vmInfo == null) {
            ReleaseLogger.logInfo("vmInfo is NULL ");
            return;
        }

        // Only status "0" connects right away. Any other status asks first: "no" does nothing, and
        // "yes" hands the VM id to MainRetryListener.
        if (!vmInfo.vmStatus.equals("0")) {
            InfoDialog.showInfo(
                    this,
                    getString(R.string.alert_dialog_warn_title),
                    getString(R.string.E_501),
                    getString(R.string.no),
                    NoopDismissListener.INSTANCE,
                    getString(R.string.yes),
                    new MainRetryListener(this, vmId),
                    false
            );
        } else {
            progressDialog = InfoDialog.showLoading(appContext);

            // The reply goes to vmStatusCallback, one VmSessionStatusCallback shared by every
            // connect.
            manager.getVmSession(this, accountInfo.host, vmId, vmStatusCallback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // ViewModelProvider returns the same instance for this activity on every start. The
        // observer is tied to this lifecycle, and a new one is added on each onStart.
        vmViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        vmViewModel.getConnection(selectedServerDbId).observe(this, new MenuUpdateObserver(this));

        progressDialog = InfoDialog.showLoading(appContext);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putLong unboxes selectedServerDbId. Both onCreate paths assign it from a primitive, the
        // intent path defaulting to -1.
        outState.putLong("selectedServerDBID", selectedServerDbId);
        outState.putInt("selectedItem", selectedMenuItemId);
        outState.putString("selectedUserId", selectedUserId);
        outState.putInt("selectedServerType", selectedServerType);
    }

    @Override
    public void onResume() {
        super.onResume();

        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };

        pendingPermissionAction = null;
        // Set before the checks so that the first denied permission needing a rationale can run
        // it.
        permissionDeniedAction = new PermissionDialogRunnable(this);

        ArrayList<String> arrayList = new ArrayList();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            String permission = PERMISSIONS[i];
            // A result other than 0 (PERMISSION_GRANTED) counts as not granted.
            if (ContextCompat.checkSelfPermission(this, permission) != 0) {

                boolean permissionRational = shouldShowRequestPermissionRationale(permission);

                // As soon as one ungranted permission wants a rationale, the dialog runnable runs
                // and the method returns, so none of the permissions are requested on this resume.
                if (permissionRational) {
                    if (permissionDeniedAction != null) {
                        runOnUiThread(permissionDeniedAction);
                    }

                    return;
                }

                arrayList.add(permission);
            }
        }

        // All missing permissions are requested together in one call. When none are missing, both
        // actions are cleared.
        if (arrayList.size() > 0) {
            String[] arrayPermissions = arrayList.toArray(new String[arrayList.size()]);

            requestPermissions(arrayPermissions, PERMISSION_REQUEST_CODE);
        } else {
            if (pendingPermissionAction != null) {
                runOnUiThread(pendingPermissionAction);
            }

            pendingPermissionAction = null;
            permissionDeniedAction = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes this host's entry from the static session map, so later getSession calls for the
        // host find nothing.
        if (accountInfo != null) VmSessionManager.sessions.remove(accountInfo.host);

        if (statusTimers != null) {
            // Cancelling stops each timer's thread and its pending poll; clearing the map then
            // drops the references.
            for (String vmId : statusTimers.keySet()) {
                Timer t = statusTimers.get(vmId);

                if (t != null) {
                    t.cancel();
                }
            }

            statusTimers.clear();
        }

        // Closing the dialog here keeps it from outliving the destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the pager is stepped in, back steps it out one level and goes no further.
        if (backPressCount > 0) {
            backPressCount--;

            vmListViewModel.selectedIndex.setValue(backPressCount);
            return;
        }

        Menu menu = bottomNavigation.getMenu();
        MenuItem item = menu.getItem(0);

        // From any other tab, back returns to the first tab. From the first tab it opens
        // ServerSelectActivity, finishes this one and turns off the transition animation.
        if (selectedMenuItemId != item.getItemId()) {
            onTabSelected(item);

            bottomNavigation.setSelectedItemId(item.getItemId());
        } else {
            Intent intent = new Intent(getBaseContext(), ServerSelectActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * These field initializers run during construction, before onCreate. Each listener therefore
     * holds this activity before its views exist, and one instance is reused for every call that
     * takes it.
     */
    public final AssignVmRequest.AssignVmListener vmEventCallback = new SessionLaunchListener(this);
    public final GetVMSessionRequest.GetVMSessionCallback vmStatusCallback = new VmSessionStatusCallback(this);
    public final GetUserInfoRequest.Callback vmRefreshCallback = new MainUserInfoCallback(this);
    public final ClientInfoRequest.ClientInfoListener vmSessionCallback = new MainCallback(this);
}
