/*
 * Lets the user pick one of two rows and then continue: tapping build_type marks it checked and
 * sets buildTypeToggle, tapping service_type marks that row and clears the flag, and btn_next
 * reads the flag. With the flag set, it observes the connection data of ConnectionViewModel
 * through TestTypeServerListObserver; otherwise it opens LoginActivity. onCreate must run before
 * any click, since it binds the views, click listeners, view model and controller, and reads the
 * stored default server name.
 */
package com.ralbenia.elcloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

import app.cloud.request.RequestAuth;
import app.account.ConnectionController;
import app.account.TestTypeServerListObserver;
import app.account.TestTypeLoginCallback;
import app.connection.viewmodel.ConnectionViewModel;

import androidx.lifecycle.ViewModelProvider;

public class TestTypeActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Built while the activity is constructed, before onCreate, so the callback gets this activity
     * before its views or view model exist; onCreate then hands it to ConnectionController.
     */
    public final RequestAuth.AuthCallback connectListener = new TestTypeLoginCallback(this);

    /**
     * False until build_type is tapped, so pressing next with no row chosen opens LoginActivity.
     */
    public boolean buildTypeToggle = false;
    public String selectedServerName;
    public ConnectionViewModel viewModel;
    public ConnectionController connectionController;

    @Override
    public void onBackPressed() {

        // default back handling of the base activity
        getOnBackPressedDispatcher().onBackPressed();
        // Passing 0 for both animations shows the change with no transition, as is also done when
        // LoginActivity is started.
        overridePendingTransition(0, 0);

    }

    public TextView build_type;
    public TextView service_type;

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        // Both check icons are loaded on every click, including btn_next. The tapped row gets
        // checkedIcon and the other gets uncheckedIcon, so exactly one row shows as checked.
        Drawable checkedIcon = getResources().getDrawable(R.drawable.icon_check_select, null);
        Drawable uncheckedIcon = getResources().getDrawable(R.drawable.icon_check_default, null);

        if (id == R.id.build_type) {
            build_type.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
            service_type.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            buildTypeToggle = true;
        }
        else if (id == R.id.service_type) {
            service_type.setCompoundDrawablesWithIntrinsicBounds(checkedIcon, null, null, null);
            build_type.setCompoundDrawablesWithIntrinsicBounds(uncheckedIcon, null, null, null);
            buildTypeToggle = false;
        }

        else if (id == R.id.btn_next) {
            if (buildTypeToggle) {
                viewModel.getConnections().observe(this, new TestTypeServerListObserver(this));
            } else {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                overridePendingTransition(0, 0);
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_type);

        ImageButton btn_next = findViewById(R.id.btn_next);
        build_type = findViewById(R.id.build_type);
        service_type = findViewById(R.id.service_type);

        btn_next.setOnClickListener(this);
        build_type.setOnClickListener(this);
        service_type.setOnClickListener(this);

        // Scoped to this activity, so the same ConnectionViewModel instance survives configuration
        // changes and is the one that btn_next later observes.
        viewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        connectionController = new ConnectionController(this, viewModel, connectListener);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("LINKER", MODE_PRIVATE);
        // The field holds an empty string when the key is absent from the LINKER preferences.
        selectedServerName = pref.getString("defaultServerName", "");
    }

}
