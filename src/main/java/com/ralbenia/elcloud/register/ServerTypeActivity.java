/*
 * Lets the user pick one of two server types, shown as two buttons, with the first type
 * preselected. The choice is stored as the text of a string resource. Next passes it to
 * ServerInfoActivity as the "serverType" extra. Both ways of leaving this screen register a
 * ServerTypeListObserver on the view model's connections before finishing.
 */
package com.ralbenia.elcloud.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.CommonActivity;
import com.ralbenia.elcloud.as.data.R;

import app.ui.dialog.InfoDialog;
import app.connection.viewmodel.ConnectionViewModel;
import app.ui.register.ServerTypeListObserver;


/**************************************
 *
 * 함수정의 : ServerTypeActivity
 * 함수설명 : 서버 유형 선택 Activity 처리
 *
 * **************************************/

public class ServerTypeActivity extends CommonActivity implements View.OnClickListener {

    public ImageButton nextButton;
    public Button dstationButton;
    public Button astationButton;
    public ImageButton backButton;

    public String serverType;

    public ConnectionViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_type);

        nextButton = (ImageButton)findViewById(R.id.btn_next);
        dstationButton = (Button)findViewById(R.id.dstation);
        astationButton = (Button)findViewById(R.id.astation);
        backButton = (ImageButton)findViewById(R.id.btn_back);

        nextButton.setOnClickListener(this);
        dstationButton.setOnClickListener(this);
        astationButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The preselected styling matches the default type set below, so the screen opens in a
        // consistent state.
        dstationButton.setBackgroundResource(R.drawable.btn_select);
        dstationButton.setTextColor(getColor(R.color.check_text));

        // serverType is set here and by both selectors, and nothing in this class sets it back to
        // null.
        serverType= getString(R.string.dstation);

        // ViewModelProvider 생성
        viewModel = new ViewModelProvider(ServerTypeActivity.this).get(ConnectionViewModel.class);

    }

    @Override
    public void onClick(View v) {

        int viewId=v.getId();

        if(viewId == R.id.btn_next){
            if(serverType != null){
                Intent intent = new Intent(getApplicationContext(), ServerInfoActivity.class);
                intent.putExtra("serverType",serverType);
                startActivity(intent);
                overridePendingTransition(0,0);     //ActivityTransition none
            }else{
                InfoDialog.showMessage(this,getString(R.string.alert_dialog_info_title),getString(R.string.no_select_server_type),false);
            }
        }else if(viewId == R.id.dstation){
            // Each selector sets the type and restyles both buttons, so only one button looks
            // selected at a time.
            serverType = getString(R.string.dstation);
            dstationButton.setBackgroundResource(R.drawable.btn_select);
            astationButton.setBackgroundResource(R.drawable.btn_default);
            dstationButton.setTextColor(getColor(R.color.check_text));
            astationButton.setTextColor(getColor(R.color.color_cccccc));
        }else if(viewId == R.id.astation){
            serverType = getString(R.string.astation);
            astationButton.setBackgroundResource(R.drawable.btn_select);
            dstationButton.setBackgroundResource(R.drawable.btn_default);
            astationButton.setTextColor(getColor(R.color.check_text));
            dstationButton.setTextColor(getColor(R.color.color_cccccc));
        }else if (viewId == R.id.btn_back){
            // The observer is given this activity as its lifecycle owner and then finish is called
            // at once. Any callbacks are tied to this activity's lifecycle.
            viewModel.getConnections().observe(ServerTypeActivity.this, new ServerTypeListObserver(this));
            finish();
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onBackPressed(){
        // System back first calls finishAll on the shared activityStack. It then registers the
        // same observer and finishes this activity, as the on-screen back button does.
        activityStack.finishAll();
        viewModel.getConnections().observe(ServerTypeActivity.this, new ServerTypeListObserver(this));
        finish();
        overridePendingTransition(0,0);     //ActivityTransition none
    }
}
