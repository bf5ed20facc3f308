/*
 * Lets the user edit one stored connection and save it. onCreate binds the views, reads the row id
 * from the "selectedServerDBID" extra (-1 when absent) and observes that row through
 * ConnectionViewModel with a ServerEditObserver bound to this activity. Every click goes to
 * onClick. The type and toggle rows swap check icons, and the save button either shows a dialog
 * for the first invalid field or copies the fields into serverInfo, saves it and closes. The left
 * check icon on each row is the selection state that save reads back, and the save button's
 * background only marks whether the values differ from serverInfo.
 */
package com.ralbenia.elcloud;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

import androidx.lifecycle.ViewModelProvider;

import app.client.core.ServerEditObserver;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.ui.dialog.InfoDialog;
import app.common.text.format.TextBuilder;

import java.util.regex.Pattern;

/**
 * 서버 정보를 수정하는 화면
 */
public class ServerEditActivity extends CommonActivity implements View.OnClickListener {
	public EditText serverNameEdit, serverDescriptionEdit, serverIpEdit, serverPortEdit;
	public TextView personTypeView, enterpriseTypeView, sslToggleView, usedAgsView;
	public Button saveButton;

	/**
	 * These flags drive the SSL and AGS toggles: each click flips on the flag, not on the icon, so
	 * each flag must agree with the icon shown on its view.
	 */
	public boolean sslSelected = false, agsSelected = false;
	public Drawable checkSelectedIcon, checkDefaultIcon;

	public ConnectionViewModel serverViewModel;
	/**
	 * This is the row being edited. The toggle handlers, the text watcher and the save path all
	 * dereference it, so it must be set before any of them runs.
	 */
	public ConnectionBean serverInfo;
	public Long selectedServerDbId;
	public int serverType;
	public boolean useSsl, useAgs;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			// 0 means valid. 1 to 5 name the first failed check in the order tested, and each maps
			// to a message below.
			int errorPoint = 0;

			if (serverNameEdit.getText().toString().trim().equals("")) {
				errorPoint = 1;
			} else if ((TextBuilder.textOf(serverIpEdit).endsWith(".") || !TextBuilder.textOf(serverIpEdit).matches("[a-zA-Z0-9.-]*")
					|| TextBuilder.textOf(serverIpEdit).matches("[0-9.]+"))
					&& !Pattern.compile("^([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])(\\.([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])){3}$").matcher(TextBuilder.textOf(serverIpEdit)).matches()) {
				// 호스트 이름으로도, IPv4 주소로도 쓸 수 없는 경우
				errorPoint = 2;
			} else if (serverIpEdit.getText().toString().trim().equals("")) {
				// A blank address does not trip the format check above, since it neither ends with
				// "." nor has a character outside letters, digits, dots and hyphens. This check
				// therefore catches it.
				errorPoint = 3;
			} else if (serverPortEdit.getText().length() == 0) {
				// Length counts untrimmed text, so a port of only spaces passes here and then
				// fails the parse below with code 5.
				errorPoint = 4;
			} else {
				try {
					// This call ensures the parse in the save branch cannot throw. Text too large
					// for an int, such as "99999999999", or a port outside 1 to 65535 lands in
					// code 5.
					int port = Integer.parseInt(serverPortEdit.getText().toString().trim());
					if (port < 1 || port > 65535) errorPoint = 5;
				} catch (Exception e) {
					errorPoint = 5;
				}
			}

			// Index 0 is the left compound drawable. Drawable does not override equals, so the
			// comparisons below hold only when the view carries the very checkSelectedIcon or
			// checkDefaultIcon instance.
			Drawable personTypeIcon = personTypeView.getCompoundDrawables()[0];
			Drawable enterpriseTypeIcon = enterpriseTypeView.getCompoundDrawables()[0];
			Drawable sslIcon = sslToggleView.getCompoundDrawables()[0];
			Drawable agsIcon = usedAgsView.getCompoundDrawables()[0];

			if (errorPoint != 0) {
				int errorMessage = 0;
				switch (errorPoint) {
					case 1:
						errorMessage = R.string.alert_not_server_name;
						break;
					case 2:
						errorMessage = R.string.alert_invalid_server_ip;
						break;
					case 3:
						errorMessage = R.string.alert_not_server_ip;
						break;
					case 4:
						errorMessage = R.string.alert_not_server_port;
						break;
					case 5:
						errorMessage = R.string.alert_invalid_server_port;
						break;
				}

				// The screen stays open after the message, so a failed save changes nothing in
				// serverInfo.
				InfoDialog.showMessage(this, getString(R.string.alert_dialog_info_title), getString(errorMessage), false);
			} else {
				// The field mapping as written: the name text goes to password, the description to
				// path, the address to name and the port to quality.
				serverInfo.password = TextBuilder.textOf(serverNameEdit);
				serverInfo.path = TextBuilder.textOf(serverDescriptionEdit);
				// When neither type icon is selected, controlType keeps its loaded value. The same
				// holds for the two toggles below when their icon matches neither shared instance.
				if (personTypeIcon.equals(checkSelectedIcon)) {
					serverInfo.controlType = 1;
				} else if (enterpriseTypeIcon.equals(checkSelectedIcon)) {
					serverInfo.controlType = 0;
				}
				serverInfo.name = TextBuilder.textOf(serverIpEdit);
				// This cannot throw: errorPoint 0 means the same trimmed text already parsed to a
				// port in 1 to 65535.
				serverInfo.quality = Integer.parseInt(serverPortEdit.getText().toString().trim());
				if (sslIcon.equals(checkSelectedIcon)) {
					serverInfo.audioEnabled = true;
				} else if (sslIcon.equals(checkDefaultIcon)) {
					serverInfo.audioEnabled = false;
				}
				if (agsIcon.equals(checkSelectedIcon)) {
					serverInfo.videoEnabled = true;
				} else if (agsIcon.equals(checkDefaultIcon)) {
					serverInfo.videoEnabled = false;
				}

				if (serverInfo != null) {
					serverViewModel.saveConnection(serverInfo);
				}

				finish();
				overridePendingTransition(0, 0);
			}
		} else if (v.getId() == R.id.personType) {
			personTypeView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			personTypeView.setTextColor(getColor(R.color.check_text));
			enterpriseTypeView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			enterpriseTypeView.setTextColor(getColor(R.color.text_999999));

			serverType = 1;

			// controlType is a boxed value, so equals compares it with serverType autoboxed. A
			// difference highlights the save button with btn_rect_select, and a match restores
			// btn_rect_default. The highlight is only a hint, since save can be clicked either
			// way.
			if (!serverInfo.controlType.equals(serverType)) {
				saveButton.setBackgroundResource(R.drawable.btn_rect_select);
			} else {
				saveButton.setBackgroundResource(R.drawable.btn_rect_default);
			}
		} else if (v.getId() == R.id.enterpriseType) {
			enterpriseTypeView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			enterpriseTypeView.setTextColor(getColor(R.color.check_text));
			personTypeView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			personTypeView.setTextColor(getColor(R.color.text_999999));

			serverType = 0;

			if (!serverInfo.controlType.equals(serverType)) {
				saveButton.setBackgroundResource(R.drawable.btn_rect_select);
			} else {
				saveButton.setBackgroundResource(R.drawable.btn_rect_default);
			}
		} else if (v.getId() == R.id.usedSSL) {
			if (!sslSelected) {
				sslToggleView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
				sslToggleView.setTextColor(getColor(R.color.check_text));

				sslSelected = true;
				useSsl = true;
			} else {
				sslToggleView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
				sslToggleView.setTextColor(getColor(R.color.text_999999));

				sslSelected = false;
				useSsl = false;
			}

			// This compares the new toggle state with audioEnabled, the field that save writes the
			// SSL choice to. The AGS branch below does the same with videoEnabled.
			if (!serverInfo.audioEnabled.equals(useSsl)) {
				saveButton.setBackgroundResource(R.drawable.btn_rect_select);
			} else {
				saveButton.setBackgroundResource(R.drawable.btn_rect_default);
			}
		} else if (v.getId() == R.id.usedAGS) {
			if (!agsSelected) {
				usedAgsView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
				usedAgsView.setTextColor(getColor(R.color.check_text));

				agsSelected = true;
				useAgs = true;
			} else {
				usedAgsView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
				usedAgsView.setTextColor(getColor(R.color.text_999999));

				agsSelected = false;
				useAgs = false;
			}

			if (!serverInfo.videoEnabled.equals(useAgs)) {
				saveButton.setBackgroundResource(R.drawable.btn_rect_select);
			} else {
				saveButton.setBackgroundResource(R.drawable.btn_rect_default);
			}
		} else if (v.getId() == R.id.btn_back) {
			ServerEditActivity.this.finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the dispatcher, and then the transition is cleared as on the other
		// exits. Edits are not saved on this path.
		getOnBackPressedDispatcher().onBackPressed();
		ServerEditActivity.this.overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_server_edit);

		serverNameEdit = findViewById(R.id.serverName);
		serverDescriptionEdit = findViewById(R.id.serverDescription);
		personTypeView = findViewById(R.id.personType);
		enterpriseTypeView = findViewById(R.id.enterpriseType);
		serverIpEdit = findViewById(R.id.serverIp);
		serverPortEdit = findViewById(R.id.serverPort);
		sslToggleView = findViewById(R.id.usedSSL);
		usedAgsView = findViewById(R.id.usedAGS);
		saveButton = findViewById(R.id.btn_save);
		ImageButton backButton = findViewById(R.id.btn_back);

		saveButton.setOnClickListener(this);
		personTypeView.setOnClickListener(this);
		enterpriseTypeView.setOnClickListener(this);
		sslToggleView.setOnClickListener(this);
		usedAgsView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		checkSelectedIcon = getResources().getDrawable(R.drawable.icon_check_select, null);
		checkDefaultIcon = getResources().getDrawable(R.drawable.icon_check_default, null);

		selectedServerDbId = getIntent().getLongExtra("selectedServerDBID", -1);

		serverViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
		// The row arrives when the LiveData emits to the observer, not during onCreate itself.
		serverViewModel.getConnection(selectedServerDbId).observe(this, new ServerEditObserver(this));


		// One watcher serves all four text fields, so any edit re-checks all of them.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This compares trimmed texts with the stored fields, using the same mapping as
				// save. The port is compared as text, so a stored 80 against a typed "080" counts
				// as changed. serverInfo is read unguarded, so it must be loaded before any edit
				// fires this.
				if (serverInfo.name.equals(serverIpEdit.getText().toString().trim())
						&& serverInfo.password.equals(serverNameEdit.getText().toString().trim())
						&& serverInfo.path.equals(serverDescriptionEdit.getText().toString().trim())
						&& serverInfo.getQuality().toString().equals(serverPortEdit.getText().toString().trim())) {
					saveButton.setBackgroundResource(R.drawable.btn_rect_default);
				} else {
					saveButton.setBackgroundResource(R.drawable.btn_rect_select);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		serverIpEdit.addTextChangedListener(watcher);
		serverPortEdit.addTextChangedListener(watcher);
		serverNameEdit.addTextChangedListener(watcher);
		serverDescriptionEdit.addTextChangedListener(watcher);
	}
}
