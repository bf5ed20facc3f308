/*
 * Shows the final registration form, where the user types a server name and an optional
 * description. Both text fields share one watcher that restyles the save button. Pressing save is
 * handled by RegisterClickListener, which gets this activity and so can reach its public fields.
 * Back is handled by CloseClickListener.
 */
package com.ralbenia.elcloud.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.CommonActivity;
import com.ralbenia.elcloud.as.data.R;

import app.connection.model.ConnectionBean;

import app.connection.viewmodel.ConnectionViewModel;

import app.ui.register.RegisterClickListener;
import app.ui.register.CloseClickListener;

/**************************************
 *
 * 함수정의 : DescriptionActivity
 * 함수설명 : 설명 입력 Activity 처리
 *
 * **************************************/

public class DescriptionActivity extends CommonActivity {

    public EditText serverNameInput;
    public EditText serverDescriptionInput;
    public String serverType;
    public String serverName;
    public String serverDescription;

    public ImageButton backButton;
    public Button saveButton;

    public boolean nameSet;
    public boolean descriptionSet;

    public ConnectionBean serverRepo;

    public ConnectionViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        saveButton = (Button) findViewById(R.id.btn_save);
        serverNameInput = (EditText) findViewById(R.id.serverName);
        serverDescriptionInput = (EditText) findViewById(R.id.serverDescription);

        backButton = (ImageButton)findViewById(R.id.btn_back);

        // The listener receives this activity itself rather than copies of the input values, so it
        // reads the fields at click time.
        saveButton.setOnClickListener(new RegisterClickListener(this));
        backButton.setOnClickListener(new CloseClickListener(this));

        serverRepo = new ConnectionBean();

        // ViewModelProvider 생성
        viewModel = new ViewModelProvider(DescriptionActivity.this).get(ConnectionViewModel.class);

        // One watcher is attached to both fields, but only the name field decides the style.
        // Typing a description while the name is empty leaves the default background. Only the
        // background changes; the button stays clickable either way.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing is trimmed here, so a name of only spaces counts as filled and selects
                // the highlighted background.
                if(!TextUtils.isEmpty(serverNameInput.getText())){
                    saveButton.setBackgroundResource(R.drawable.btn_rect_select);
                }else {
                    saveButton.setBackgroundResource(R.drawable.btn_rect_default);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        serverNameInput.addTextChangedListener(textWatcher);
        serverDescriptionInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onBackPressed(){
        // System back calls finishAll on the shared activityStack instead of stepping back one
        // screen. The zero transitions suppress the closing animation.
        activityStack.finishAll();
        overridePendingTransition(0,0);     //ActivityTransition none
    }
}
