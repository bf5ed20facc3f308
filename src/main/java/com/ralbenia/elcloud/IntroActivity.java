/*
 * Splash screen that starts the app. On its first creation in a process it sets up a rotating file
 * log. It then reads the default server name, builds a ConnectionController with
 * IntroLoginCallback, and schedules IntroLoadRunnable to run after two seconds. It asks the Play
 * in-app update library for update info on create (IntroAutoLoginCallback) and again on every
 * resume (IntroSessionCallback). A declined update ends the process.
 */
package com.ralbenia.elcloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.as.data.R;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import app.account.ConnectionController;
import app.account.IntroAutoLoginCallback;
import app.account.IntroLoadRunnable;
import app.account.IntroLoginCallback;
import app.account.IntroSessionCallback;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.ui.dialog.InfoDialog;
import app.log.DateLogFormatter;
import app.log.FileLog;
import app.log.ReleaseLogger;
import app.cloud.request.RequestAuth;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntroActivity extends CommonActivity {

    public String selectedServerName;

    public ConnectionViewModel viewModel;
    public ConnectionController connectionController;

    public ConnectionBean serverSettings;

    /**
     * onActivityResult checks this request code to recognise the result of the update flow.
     */
    public int updateRequestCode = 300;
    public AppUpdateManager accountComponent;


    public final RequestAuth.AuthCallback serverCallback = new IntroLoginCallback(this);

    /**
     * Opens the login screen for the given server, passing along selectedServerName as read in
     * onCreate, then finishes this activity so back does not return to the splash.
     */
    public final void startLoginActivity(Long serverDbId) {
        Intent startLoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startLoginIntent.putExtra("selectedServerName", selectedServerName);
        startLoginIntent.putExtra("selectedServerDBID", serverDbId);

        startActivity(startLoginIntent);

        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for this request, such as a cancel, closes every
        // activity in the task and then ends the process.
        if (requestCode == updateRequestCode) {
            if (resultCode != RESULT_OK) {
                // 업데이트 취소시 화면 종료
                InfoDialog.showMessage(this, this.getString(R.string.alert_dialog_info_title), this.getString(R.string.cancel_update),false);

                finishAffinity();
                System.exit(0);

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // 파일 로거 초기화 (한 번만)
        if (!FileLog.enabled) {
            // FileLog.enabled is static, so recreating this activity in the same process adds no
            // second handler to the shared logger.
            File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
            // FileHandler replaces %g in the pattern with the rotation generation number.
            FileLog.saveFileName = (externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null) + "/AppLog%g.txt";
            ReleaseLogger.logInfo("init: saveFileName = " + FileLog.saveFileName);
            FileHandler handler;
            try {
                // This keeps up to five files of 524288 bytes (512 KiB) each, opened in append
                // mode, and rotates through AppLog0.txt to AppLog4.txt as they fill.
                handler = new FileHandler(FileLog.saveFileName, 524288, 5, true);
            } catch (IOException e) {
                // The leading throw tells the compiler this path never continues, so handler is
                // definitely assigned afterwards; the IOException itself propagates unwrapped.
                throw sneakyThrow(e);
            }
            handler.setFormatter(new DateLogFormatter(date, format));
            Logger logger = FileLog.logger;
            logger.addHandler(handler);
            logger.setLevel(Level.ALL);
            // Records go only to the file handler, not to the handlers of parent loggers.
            logger.setUseParentHandlers(false);
            FileLog.enabled = true;
            ReleaseLogger.logInfo("init: " + FileLog.enabled + " = " + FileLog.enabled);
        }

        //ViewModel
        viewModel = new ViewModelProvider(this).get(ConnectionViewModel.class); //뷰모델
        connectionController = new ConnectionController(this, viewModel, serverCallback);

        //디폴트 서버 이름
        SharedPreferences linkerPreferences = getApplicationContext().getSharedPreferences("LINKER", MODE_PRIVATE);
        selectedServerName = linkerPreferences.getString("defaultServerName", "");

        Handler h = new Handler();
        // The Handler is bound to the looper of the thread running onCreate, so the runnable runs
        // on that thread two seconds later.
        h.postDelayed(new IntroLoadRunnable(this), 2000);

        // 전체화면
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );

        final ImageView image_bi = (ImageView) findViewById(R.id.bi);
        image_bi.setImageResource(R.drawable.linker_bi);


        // the update manager of this app, from the Play in-app update library
        this.accountComponent = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> updateInfoTask = this.accountComponent.getAppUpdateInfo();

        updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new IntroAutoLoginCallback(this));


    }

    @Override
    public void onResume() {

        super.onResume();

        // accountComponent is set in onCreate, which runs before onResume, so on first start this
        // is a second update query after the one from onCreate.
        Task<AppUpdateInfo> updateInfoTask = this.accountComponent.getAppUpdateInfo();
        updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new IntroSessionCallback(this));
    }

    // 검사 예외를 감싸지 않고 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java does not check generic casts at runtime, so the original checked exception is
        // thrown unchanged; at the call site T is inferred as an unchecked type, so no throws
        // clause is needed.
        throw (T) thrown;
    }


}
