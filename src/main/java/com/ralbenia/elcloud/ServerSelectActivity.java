/*
 * Lists stored connections and lets the user pick one or add a new one. onCreate sets up the
 * vertical list and builds a ConnectionController with a login callback bound to this activity. It
 * wraps that controller in a ServerListAdapter whose selectionListener is also bound here, and
 * observes getConnections through a ServerListAdapterObserver. The add button opens
 * OpenServerTypeListener, and back asks for confirmation before leaving.
 */
package com.ralbenia.elcloud;

import android.os.Bundle;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.elcloud.as.data.R;

import androidx.lifecycle.ViewModelProvider;

import app.account.ConnectionController;
import app.account.OpenServerTypeListener;
import app.account.ServerListAdapter;
import app.account.ServerListAdapterObserver;
import app.account.ServerSelectDismissListener;
import app.account.ServerSelectFinishListener;
import app.account.ServerSelectListener;
import app.account.ServerSelectLoginCallback;
import app.connection.viewmodel.ConnectionViewModel;
import app.ui.dialog.InfoDialog;

/**
 * 서버를 선택하는 화면
 */
public class ServerSelectActivity extends CommonActivity {
	/**
	 * DEFAULT_ID is assigned in the static block rather than inline, so it is not a compile-time
	 * constant. Other classes read its value at run time instead of inlining 0.
	 */
	public static final int DEFAULT_ID;

	public ImageButton addServerButton;
	public ConnectionViewModel serverViewModel;
	public RecyclerView serverListView;
	public Long selectedServerId;
	public ServerListAdapter serverListHelper;
	public ConnectionController connectionController;

	static {
		DEFAULT_ID = 0;
	}

	@Override
	public void onBackPressed() {
		// Back asks before leaving. "No" uses the shared ServerSelectDismissListener.instance, and
		// "yes" uses a listener bound to this activity.
		InfoDialog.showInfo(this, getString(R.string.alert_dialog_info_title), getString(R.string.exit_app),
				getString(R.string.alert_dialog_no), ServerSelectDismissListener.instance,
				getString(R.string.alert_dialog_yes), new ServerSelectFinishListener(this), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_select);

		serverViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
		addServerButton = findViewById(R.id.add_server);
		serverListView = findViewById(R.id.serverList);

		LinearLayoutManager serverListManager = new LinearLayoutManager(serverListView.getContext(), RecyclerView.VERTICAL, false);
		// reverseLayout lays adapter position 0 out at the far end, so the on-screen order runs
		// opposite to the adapter's order.
		serverListManager.setReverseLayout(true);
		serverListManager.setStackFromEnd(true);
		serverListView.setLayoutManager(serverListManager);

		connectionController = new ConnectionController(ServerSelectActivity.this, serverViewModel, new ServerSelectLoginCallback(ServerSelectActivity.this));
		serverListHelper = new ServerListAdapter(serverViewModel, connectionController);
		serverListHelper.selectionListener = new ServerSelectListener(ServerSelectActivity.this);

		// This returns the same instance as the lookup above, since ViewModelProvider keeps one
		// ConnectionViewModel per owner. The controller and adapter built with the first reference
		// share it.
		serverViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
		serverViewModel.getConnections().observe(this, new ServerListAdapterObserver(ServerSelectActivity.this));

		addServerButton.setOnClickListener(new OpenServerTypeListener(this));
	}
}
