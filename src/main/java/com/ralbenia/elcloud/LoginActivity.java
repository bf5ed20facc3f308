/*
 * Login screen for one stored server. onCreate reads the server's database id from
 * selectedServerDBID and builds a ConnectionController with LoginResultCallback. It then asks the
 * controller through observeVm for the stored connection, which loginCallback keeps on the
 * controller and uses to prefill the id field. onClick handles all the tappable views: the two
 * check toggles, moving on to server-type selection, validating and sending the login, and opening
 * web pages. Back always returns to ServerSelectActivity rather than to the previous screen.
 */
package com.ralbenia.elcloud;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.register.ServerTypeActivity;

import androidx.appcompat.app.AppCompatDialog;

import app.account.ConnectionController;
import app.account.LoginResultCallback;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.ui.dialog.InfoDialog;
import app.cloud.request.RequestAuth;

public class LoginActivity extends CommonActivity implements View.OnClickListener {

    public Long serverDbId;
    public EditText userIdInput;
    public EditText userPwInput;

    public TextView saveIdView;
    public TextView autoLoginView;
    public TextView addServerView;
    public Button loginButton;
    public TextView findIdView;
    public TextView findPwView;
    public TextView signUpView;

    public Drawable checkSelectedIcon;
    public Drawable checkDefaultIcon;

    /**
     * Each checked flag drives the icon and colour of its row, and on every path shown here its
     * pending flag is set and cleared together with it.
     */
    public boolean saveIdChecked = false;
    public boolean autoLoginChecked = false;
    public boolean saveIdPending = false;
    public boolean autoLoginPending = false;

    public ConnectionController loginManager;


    public AppCompatDialog loadingDialog;


    public ConnectionViewModel viewModel;
    /**
     * Receives the stored connection for serverDbId and hands it to the controller. When save-ID
     * is set, it fills in the trimmed stored user id and shows save-ID checked.
     */
    public final ConnectionController.UserInfoCallback loginCallback = new ConnectionController.UserInfoCallback() {
        @Override
        public void onUserInfo(ConnectionBean s) {
            // A null connection leaves both the controller and the form untouched.
            if(s != null) {
                // onClick's login branch sends a request only while the controller's connection is
                // non-null.
                loginManager.connection = s;
                // A null save-ID flag counts as false.
                Boolean auto = s.secure != null ? s.secure : false;
                if(auto) {
                    userIdInput.setText(s.host.trim());
                    saveIdChecked = true;
                    saveIdView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
                    // This path uses text_main_color, while a tap that checks the box uses
                    // check_text.
                    saveIdView.setTextColor(getColor(R.color.text_main_color));
                    saveIdPending = true;
                }
            }
        }
    };

    public final RequestAuth.AuthCallback repoCallback = new LoginResultCallback(this);

    @Override
    public void onBackPressed() {
        // Back goes to server selection and finishes this screen, instead of returning to whatever
        // opened it.
        Intent serverSelectView = new Intent(getBaseContext(), ServerSelectActivity.class);

        startActivity(serverSelectView);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each toggle flips its checked flag and mirrors the new state in the row's icon, text
        // colour and pending flag. For example, a first tap on save ID sets saveIdChecked and
        // saveIdPending to true and shows the selected icon.
        if (id == R.id.saveId) {
            if (saveIdChecked) {
                saveIdChecked = false;
                saveIdView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
                saveIdView.setTextColor(getColor(R.color.text_999999));
                saveIdPending = false;
            } else {
                saveIdChecked = true;
                saveIdView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
                saveIdView.setTextColor(getColor(R.color.check_text));
                saveIdPending = true;
            }

        } else if (id == R.id.autoLogin) {
            if (autoLoginChecked) {
                autoLoginChecked = false;
                autoLoginView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
                autoLoginView.setTextColor(getColor(R.color.text_999999));
                autoLoginPending = false;
            } else {
                autoLoginChecked = true;
                autoLoginView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
                autoLoginView.setTextColor(getColor(R.color.check_text));
                autoLoginPending = true;
            }

        } else if (id == R.id.add_server) {
            //--> 서버타입 선택 액티비티로 이동(ServerTypeActivity)
            Intent typeSelectIntent = new Intent(getApplicationContext(), ServerTypeActivity.class);

            startActivity(typeSelectIntent);
            // This screen is finished after server-type selection starts, so it no longer sits on
            // the back stack.
            finish();
            overridePendingTransition(0, 0);

        } else if (id == R.id.btn_login) {
            //input value valid check
            //userId, userPw are not null -> Login
            int errorCode = 0;
            // The id is checked first, so when both fields are empty errorCode is 1 and only the
            // id prompt appears.
            if (userIdInput.getText() == null || userIdInput.getText().toString().equals("")) {
                errorCode = 1;
            } else if (userPwInput.getText() == null || userPwInput.getText().toString().equals("")) {
                errorCode = 2;
            }

            if(errorCode != 0) {
                // errorCode can only be 1 or 2 at this point, so the switch always sets message.
                String message = null;
                switch(errorCode) {
                    case 1: message = getString(R.string.input_id);
                        break;
                    case 2:
                        message = getString(R.string.input_password);
                        break;
                }
                InfoDialog.showMessage(this, getString(R.string.alert_dialog_info_title), message, false);
            }

            if(errorCode == 0) {
                 // The loading dialog stays open once a request is sent; it is dismissed here only
                 // when no request goes out.
                 loadingDialog = InfoDialog.showLoading(this);

                ConnectionController manager = this.loginManager;
                String userId = userIdInput.getText().toString();
                String userPw = userPwInput.getText().toString();
                // When no server settings are loaded, no request is sent and the loading dialog closes.
                if(manager.connection != null) {
                    // The entered password is stored in the controller's userName field, and both
                    // values are set before applyProductInfo and sendAuthRequest run.
                    manager.userId = userId;
                    manager.userName = userPw;
                    manager.applyProductInfo();

                    manager.sendAuthRequest(userId);
                } else {
                    loadingDialog.dismiss();
                }
            }
        } else if (id == R.id.findId) {
            // Opens the account page in whichever app handles web links.
            Intent findIdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cloudservice.example/?controller=User&action=fd#"));
            startActivity(findIdIntent);
        } else if (id == R.id.findPw) {
            Intent findPwIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cloudservice.example/?controller=User&action=fd#"));
            startActivity(findPwIntent);
        } else if (id == R.id.singUp) {
            Intent signUpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cloudservice.example/?controller=User&action=ct"));
            startActivity(signUpIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userIdInput = (EditText) findViewById(R.id.userId);
        userPwInput = (EditText) findViewById(R.id.userPw);

        saveIdView = (TextView) findViewById(R.id.saveId);
        autoLoginView = (TextView) findViewById(R.id.autoLogin);
        addServerView = (TextView) findViewById(R.id.add_server);
        loginButton = (Button) findViewById(R.id.btn_login);
        findIdView = (TextView) findViewById(R.id.findId);
        findPwView = (TextView) findViewById(R.id.findPw);
        signUpView = (TextView) findViewById(R.id.singUp);

        loginButton.setOnClickListener(this);
        saveIdView.setOnClickListener(this);
        autoLoginView.setOnClickListener(this);
        addServerView.setOnClickListener(this);
        findIdView.setOnClickListener(this);
        findPwView.setOnClickListener(this);
        signUpView.setOnClickListener(this);


        ImageView bi = (ImageView) findViewById(R.id.bi);

        // getDrawable with a null theme loads the icons without applying any theme attributes.
        checkSelectedIcon = getResources().getDrawable(R.drawable.icon_check_select, null);
        checkDefaultIcon = getResources().getDrawable(R.drawable.icon_check_default, null);


        Intent getServerInfoIntent = getIntent();
        // A missing extra gives -1, and observeVm then receives that value as the id.
        serverDbId = getServerInfoIntent.getLongExtra("selectedServerDBID", -1);

        viewModel = new ViewModelProvider(this).get(ConnectionViewModel.class); //뷰모델

        // loginManager must exist before observeVm is called, because loginCallback writes the
        // loaded connection into it.
        loginManager = new ConnectionController(this, viewModel, repoCallback);


        // loginCallback also uses userIdInput, saveIdView and checkSelectedIcon, so all of them
        // are assigned above before it is handed over.
        loginManager.observeVm(serverDbId, loginCallback);

        bi.setImageResource(R.drawable.linker_bi);

        // The find-id, find-password and sign-up links are hidden, though their click listeners
        // stay registered.
        findIdView.setVisibility(View.INVISIBLE);
        findPwView.setVisibility(View.INVISIBLE);
        signUpView.setVisibility(View.INVISIBLE);

        // One watcher serves both fields. After any edit, the login button shows the selected
        // background only when both fields are non-empty; for example, an id typed with a blank
        // password keeps the default background.
        TextWatcher defaultTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!(TextUtils.isEmpty(userIdInput.getText())) && !(TextUtils.isEmpty(userPwInput.getText()))) {
                    loginButton.setBackgroundResource(R.drawable.btn_rect_select);
                } else {
                    loginButton.setBackgroundResource(R.drawable.btn_rect_default);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The watcher reacts only to later edits, so the button keeps its layout background until
        // either field changes.
        userIdInput.addTextChangedListener(defaultTextWatcher);
        userPwInput.addTextChangedListener(defaultTextWatcher);
    }



}
