/*
 * Read-only detail screen for one stored server connection and its VM. The server's database id
 * arrives in the intent extra selectedServerDBID. The ConnectionViewModel supplies that connection
 * as observable data, and DetailInfoObserver fills the fourteen text views from it. The back key
 * leaves through ScreenStack without a transition animation.
 */
package com.ralbenia.elcloud;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.as.data.R;

import shared.client.app.DetailBackClickListener;
import shared.client.app.DetailInfoObserver;
import app.connection.viewmodel.ConnectionViewModel;
import app.preview.ModeItem;
import app.preview.VmInfo;

public class DetailViewActivity extends CommonActivity {

    public ImageButton backButton;

    public ConnectionViewModel viewModel;
    public Long serverDbId;

    public ModeItem detailBinding;
    public VmInfo detailLoader;

    /** 이전 화면으로 돌아가기 */
    @Override
    public void onBackPressed() {
        // The current screen is closed through ScreenStack rather than by the default back
        // handling, and the two zero transition resources turn off the exit animation.
        ScreenStack.finishCurrent();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, because they return null
        // otherwise.
        setContentView(R.layout.activity_detail_view);

        backButton = findViewById(R.id.btn_back);

        //detail Server Info
        TextView detail_serverType = (TextView)findViewById(R.id.serverType);
        TextView detail_serverName = (TextView)findViewById(R.id.serverName);
        TextView detail_serverIP = (TextView)findViewById(R.id.serverIp);
        TextView detail_serverPort = (TextView)findViewById(R.id.serverPort);
        TextView detail_useSSL = (TextView)findViewById(R.id.usedSSL);
        TextView detail_useAGS = (TextView)findViewById(R.id.usedAGS);

        // Detail View Info
        TextView repoTitle = (TextView)findViewById(R.id.titleName);
        TextView detail_vmName = (TextView)findViewById(R.id.vmName);
        TextView detail_vmOsName = (TextView)findViewById(R.id.vmOsName);
        TextView detail_vmStatus = (TextView)findViewById(R.id.vmStatus);
        TextView detail_Memory = (TextView)findViewById(R.id.memorySize);
        TextView detail_Disk = (TextView)findViewById(R.id.diskSize);
        TextView detail_appCount = (TextView)findViewById(R.id.appName);
        TextView detail_groupCount = (TextView)findViewById(R.id.groupName);

        /** ▼ 뒤로 가기 */
        backButton.setOnClickListener(new DetailBackClickListener(this));

        Intent intent = getIntent();
        // A missing extra yields -1, and that value is then used as the id to look up.
        serverDbId = intent.getLongExtra("selectedServerDBID", -1);
        //ViewModel
        viewModel = new ViewModelProvider(this).get(ConnectionViewModel.class); //뷰모델

        // Passing this activity as the lifecycle owner scopes the observer to this screen's
        // lifecycle.
        viewModel.getConnection(serverDbId).observe(this,
                new DetailInfoObserver(this,
                        detail_serverType, repoTitle, detail_vmName, detail_vmOsName, detail_vmStatus, detail_Memory,
                        detail_Disk, detail_appCount, detail_groupCount,
                        detail_serverName, detail_serverIP, detail_serverPort, detail_useSSL, detail_useAGS));



    }

}
