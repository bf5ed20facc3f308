/*
 * Collects a server address, a port and two on/off options, then checks them when the user taps
 * next. The address is checked first and the port only if the address passed, so the dialog shows
 * just the first problem. On success it starts DescriptionActivity with the server type from its
 * own launch intent, the trimmed address and port, and the two option flags. Each option is held
 * twice, as a boolean field and as the toggle's left drawable. The flags sent onward are read from
 * the drawables.
 */
package com.ralbenia.elcloud.register;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbenia.elcloud.CommonActivity;
import com.ralbenia.elcloud.as.data.R;

import app.ui.dialog.InfoDialog;

import app.common.text.format.TextBuilder;

import java.util.regex.Pattern;

/**************************************
 *
 * 함수정의 : ServerInfoActivity
 * 함수설명 : 서버 정보 입력 Activity 처리
 *
 * **************************************/

public class ServerInfoActivity extends CommonActivity implements View.OnClickListener {

    public ImageButton nextButton;
    public ImageButton backButton;

    public boolean sslEnabled = false;
    public boolean agsEnabled = false;

    public Drawable checkedIcon;
    public Drawable uncheckedIcon;

    public EditText serverIpInput;
    public EditText serverPortInput;
    public TextView sslToggle;
    public TextView agsToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_info);

        nextButton = (ImageButton) findViewById(R.id.btn_next);
        sslToggle = (TextView) findViewById(R.id.usedSSL);
        agsToggle = (TextView) findViewById(R.id.usedAGS);
        serverIpInput = (EditText) findViewById(R.id.serverIp);
        serverPortInput = (EditText) findViewById(R.id.serverPort);
        backButton = (ImageButton)findViewById(R.id.btn_back);


        nextButton.setOnClickListener(this);
        sslToggle.setOnClickListener(this);
        agsToggle.setOnClickListener(this);
        backButton.setOnClickListener(this);

        checkedIcon = getResources().getDrawable(R.drawable.icon_check_select,null);
        uncheckedIcon = getResources().getDrawable(R.drawable.icon_check_default,null);
        // Prefills the default port so the port check passes unless the user edits it.
        serverPortInput.setText("80");

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // Error codes: 0 means no error, 1 an invalid address, 2 an empty address, 3 an empty port
        // and 4 an invalid port. The switch below maps each nonzero code to one message.
        int errorCase = 0;

        if (viewId == R.id.btn_next) {

            // The trimmed check makes an address of only spaces count as empty, which gives code 2
            // rather than code 1.
            if (TextBuilder.textOf(serverIpInput) == null || serverIpInput.getText().toString().trim().equals(""))
                 errorCase = 2;
            else {
                // Letters, digits, dots and hyphens only. Text of this form that does not end in
                // "." and is not all digits and dots counts as a host name and skips the IPv4
                // check. "abc.local" and "my-host" pass here, while "abc.local." and "300.1.1.1"
                // fall through to the strict pattern and fail.
                String ipFilter = "[a-zA-Z0-9.-]*";
                Pattern ipPattern = Pattern.compile(ipFilter);

                String serverIpCheck = "^([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])(\\.([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])){3}$";
                Pattern serverIpPattern = Pattern.compile(serverIpCheck);

                // a value that is not a plain host name must be a valid IPv4 address
                if (TextBuilder.textOf(serverIpInput).endsWith(".") || !ipPattern.matcher(TextBuilder.textOf(serverIpInput)).matches()
                        || TextBuilder.textOf(serverIpInput).matches("[0-9.]+")) {
                    if (!serverIpPattern.matcher(TextBuilder.textOf(serverIpInput)).matches()){
                        errorCase = 1;
                    }
                }
            }

            if (errorCase == 0) {
                // Text of only spaces passes the length test. It then trims to "", which parseInt
                // rejects, so it ends as code 4.
                if (serverPortInput.getText().length() == 0 || TextBuilder.textOf(serverPortInput) == null) {
                    errorCase = 3;
                } else {
                    try {
                        // Checks that the trimmed text parses as a port from 1 to 65535. The
                        // trimmed string, not the number, is passed on.
                        int port = Integer.parseInt(serverPortInput.getText().toString().trim());
                        // For example, "0" and "70000" give code 4. Text such as "8a" throws
                        // NumberFormatException, which is caught below and also gives code 4.
                        if (port < 1 || port > 65535) errorCase = 4;
                    } catch (Exception e) {
                        errorCase = 4;
                    }
                }
            }

            // getCompoundDrawables returns left, top, right and bottom in that order. The toggles
            // set only the left slot, index 0.
            Drawable[] sslCompat = sslToggle.getCompoundDrawables();
            Drawable[] agsCompat = agsToggle.getCompoundDrawables();

            if (errorCase != 0) {

                String errorMessage = null;
                switch (errorCase) {
                    case 1:
                        errorMessage = getString(R.string.alert_invalid_server_ip);
                        break;

                    case 2:
                        errorMessage = getString(R.string.alert_not_server_ip);
                        break;

                    case 3:
                        errorMessage = getString(R.string.alert_not_server_port);
                        break;

                    case 4:
                        errorMessage = getString(R.string.alert_invalid_server_port);
                        break;
                }
                InfoDialog.showMessage(this, getString(R.string.alert_dialog_info_title), errorMessage, false);
            } else {

                Intent getIntent = getIntent();
                Intent intent = new Intent(getApplicationContext(), DescriptionActivity.class);
                // getStringExtra returns null when the launching intent has no "serverType", and
                // that null is passed on as is.
                intent.putExtra("serverType", getIntent.getStringExtra("serverType"));
                intent.putExtra("serverIp", serverIpInput.getText().toString().trim());
                intent.putExtra("serverPort", serverPortInput.getText().toString().trim());

                // Drawable does not override equals, so this is an identity test. It is true only
                // after a tap has set the checkedIcon instance. The layout's own initial drawable
                // is a different object and reads as false.
                if (sslCompat[0].equals(checkedIcon)) {
                    intent.putExtra("usedSSL", true);
                } else {
                    intent.putExtra("usedSSL", false);
                }

                if (agsCompat[0].equals(checkedIcon)) {
                    intent.putExtra("usedAGS", true);
                } else {
                    intent.putExtra("usedAGS", false);
                }

                // This activity is not finished, so it stays on the back stack below
                // DescriptionActivity.
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

        } else if (viewId == R.id.usedSSL) {
            // A true flag goes with the checked icon. Keep the flag and icon paired when editing
            // either branch.
            if (sslEnabled) {
                sslEnabled = false;
                sslToggle.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
                sslToggle.setTextColor(getColor(R.color.text_999999));
            } else {
                sslEnabled = true;
                sslToggle.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
                sslToggle.setTextColor(getColor(R.color.check_text));
            }
        } else if (viewId == R.id.usedAGS) {
            // Same pairing of flag and icon as the SSL toggle above.
            if (agsEnabled) {
                agsEnabled = false;
                agsToggle.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
                agsToggle.setTextColor(getColor(R.color.text_999999));
            } else {
                agsEnabled = true;
                agsToggle.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
                agsToggle.setTextColor(getColor(R.color.check_text));
            }
        } else if (viewId == R.id.btn_back){
            // The on-screen back button closes only this screen. System back, below, calls
            // finishAll instead.
            finish();
            overridePendingTransition(0,0);     //ActivityTransition none
        }
    }

    @Override
    public void onBackPressed(){
        activityStack.finishAll();
        overridePendingTransition(0,0);     //ActivityTransition none
    }
}
