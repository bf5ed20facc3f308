/*
 * Shows the screen that confirms a server was saved. Its start button is handled by
 * SuccessContinueListener, which is given this activity.
 */
package com.ralbenia.elcloud.register;

import android.os.Bundle;
import android.widget.Button;

import com.ralbenia.elcloud.CommonActivity;
import com.ralbenia.elcloud.as.data.R;

import app.ui.register.SuccessContinueListener;

/**************************************
 *
 * 함수정의 : SuccessRegisterActivity
 * 함수설명 : 서버 등록 저장 Activity 처리
 *
 * **************************************/

public class SuccessRegisterActivity extends CommonActivity {

    public Button startButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_register);

        startButton = (Button)findViewById(R.id.btn_start);

        startButton.setOnClickListener(new SuccessContinueListener(this));

    }

    @Override
    public void onBackPressed(){
        // Back calls finishAll on the shared activityStack rather than returning to the
        // registration screens.
        activityStack.finishAll();
        overridePendingTransition(0,0);     //ActivityTransition none
    }
}
