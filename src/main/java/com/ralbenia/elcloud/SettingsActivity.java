/*
 * Shows and saves the input mode and resolution for one entry. The entry is either a VM record
 * (selectedServerType 1, looked up by the "selectedVmId" extra) or a stored connection (0, looked
 * up by "selectedServerDBID"). onCreate loads the record through its view model and observer, then
 * measures the visible display to derive the device, auto and default user resolutions. Clicks
 * swap the left check icons, which act as the selection state, and the seek bar picks the user
 * width from resolutionOptions. Leaving through the back button or the back key calls
 * saveSettings, which reads the icons back and writes the record.
 */
package com.ralbenia.elcloud;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

import androidx.lifecycle.ViewModelProvider;

import app.account.ResolutionUiObserver;
import app.account.SettingsUiObserver;
import f.d.a.connection.VdInfoUpdateTask;
import app.connection.model.ConnectionBean;
import f.d.a.connection.ConnectionRepository;
import app.connection.model.VdInfoBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.connection.viewmodel.VdInfoViewModel;
import app.common.text.format.TextBuilder;

/**
 * 입력 방식과 해상도 설정을 보여주고 저장하는 화면
 */
public class SettingsActivity extends CommonActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public ImageButton backButton;
	public TextView touchTypeView, elringTypeView,
			autoResolutionView, deviceResolutionView, userResolutionView;
	public SeekBar resolutionSeekBar;
	public Drawable checkSelectedIcon, checkDefaultIcon;

	public ConnectionViewModel serverViewModel;
	public VdInfoViewModel vmViewModel;
	public VdInfoBean vmSettingsData;
	public ConnectionBean serverSettingsData;
	public Integer selectedServerType;
	public String selectedVmId;
	public Long selectedServerDbId;
	/**
	 * The values must stay ascending, because the snapping loop in onCreate relies on that order.
	 * Seek bar progress 0 to 5 indexes this array directly.
	 */
	public int[] resolutionOptions = {800, 1024, 1280, 1440, 1600, 2048};

	// 해상도 정보를 가져오는 변수들
	public double viewWidth = 0, viewHeight = 0;				// viewWidth / viewHeight: 화면의 넓이/높이
	public int autoWidth, autoHeight;								// autoWidth / autoHeight: 자동해상도의 넓이/높이
	public int userWidth, userHeight;								// userWidth / userHeight: 사용자설정해상도의 넓이/높이
	public int deviceLongSide, deviceShortSide;					// deviceLongSide / deviceShortSide: 단말 화면의 긴 변/짧은 변

	// image size calculation related variables
	public double scaledWidth = 0, scaledHeight = 0;			// scaledWidth / scaledHeight: viewWidth/viewHeight 를 비률을 유지하면서 조정한 해상도
	public int maxSideLimit = 2200;					// 조정한 해상도의 한 변의 최대값
	public int minSideLimit = 480;						// 조정한 해상도의 한 변의 최소값

	/**
	 * The record for the current type must be loaded: vmSettingsData for 1, serverSettingsData for
	 * 0. Any other type saves nothing. The codes written are touch 0, elring 1, and for resolution
	 * auto 100, device 101, anything else 102.
	 */
	public final void saveSettings() {
		Drawable touchTypeIcon = touchTypeView.getCompoundDrawables()[0];
		Drawable elringTypeIcon = elringTypeView.getCompoundDrawables()[0];
		Drawable autoResolutionIcon = autoResolutionView.getCompoundDrawables()[0];
		Drawable deviceResolutionIcon = deviceResolutionView.getCompoundDrawables()[0];
		Drawable userResolutionIcon = userResolutionView.getCompoundDrawables()[0];

		// Drawable does not override equals, so each check below matches only the exact
		// checkSelectedIcon instance set on the view.
		if (selectedServerType.equals(1)) {
			// VM 설정값을 담아 db에 갱신한다
			if (touchTypeIcon.equals(checkSelectedIcon)) {
				vmSettingsData.controlType = 0;
			} else if (elringTypeIcon.equals(checkSelectedIcon)) {
				vmSettingsData.controlType = 1;
			}

			if (autoResolutionIcon.equals(checkSelectedIcon)) {
				vmSettingsData.resolutionType = 100;
			} else if (deviceResolutionIcon.equals(checkSelectedIcon)) {
				vmSettingsData.resolutionType = 101;
			} else {
				// This branch is also reached when no resolution icon is selected, so 102 is the
				// default.
				vmSettingsData.resolutionType = 102;
			}
			// Width and height are written only for the user choice. Otherwise the record keeps
			// its previous values.
			if (userResolutionIcon.equals(checkSelectedIcon)) {
				vmSettingsData.inputWidth = userWidth;
				vmSettingsData.inputHeight = userHeight;
			}
			ConnectionRepository repository = vmViewModel.repository;
			// The VM record is written by a VdInfoUpdateTask on ConnectionRepository's static
			// executor. The server branch below goes through the view model instead.
			ConnectionRepository.executor.execute(new VdInfoUpdateTask(repository, vmSettingsData));
		} else if (selectedServerType.equals(0)) {
			// 서버 설정값을 담아 db에 갱신한다 (the row keeps the control type in resolutionType,
			// CONTROL_TYPE, and the resolution type in port, RESOLUTION_TYPE)
			if (touchTypeIcon.equals(checkSelectedIcon)) {
				serverSettingsData.resolutionType = 0;
			} else if (elringTypeIcon.equals(checkSelectedIcon)) {
				serverSettingsData.resolutionType = 1;
			}

			if (autoResolutionIcon.equals(checkSelectedIcon)) {
				serverSettingsData.port = 100;
			} else if (deviceResolutionIcon.equals(checkSelectedIcon)) {
				serverSettingsData.port = 101;
			} else {
				serverSettingsData.port = 102;
			}
			if (userResolutionIcon.equals(checkSelectedIcon)) {
				serverSettingsData.inputWidth = userWidth;
				serverSettingsData.inputHeight = userHeight;
			}
			serverViewModel.saveConnection(serverSettingsData);
		}
	}


	/*
     * 함수: calculateMaxSize
     * 인수: 없음
     * 반환: void
     * 기능: scaledWidth, scaledHeight 를 비률을 유지하면서 한 변이 maxSideLimit 이하, minSideLimit 이상이 되도록 조정한 다음
     * 긴 쪽을 1920, 1600, 1440, 1280, 1024, 800 가운데 그 값을 넘지 않는 가장 큰 값으로 맞추고 짝수로 만든다.
     * 사용자설정해상도가 없으면 그 값으로 초기화한다.
     */
	private void calculateMaxSize() {
		// The sizes are in descending order and the first one not above the long side wins. A long
		// side of 1540 therefore snaps to 1440, and one below 800 is left unsnapped.
		int[] imageSize = {1920, 1600, 1440, 1280, 1024, 800};

		// Both sides are scaled by one factor, which keeps their ratio. A factor of 0.9 shrinks
		// them until both fit under maxSideLimit, then 1.2 grows them until both reach
		// minSideLimit.
		while (scaledWidth > maxSideLimit || scaledHeight > maxSideLimit) {
			scaledWidth *= 0.9f;
			scaledHeight *= 0.9f;
		}
		while (scaledWidth < minSideLimit || scaledHeight < minSideLimit) {
			scaledWidth *= 1.2f;
			scaledHeight *= 1.2f;
		}

		// This snaps the longer side, or the height on a tie. For example, a 1080x2200 view gives
		// 756x1540. Height is longer, so 1540 snaps to 1440 and width becomes 1440 x 756/1540 =
		// 706.9.
		if (scaledWidth > scaledHeight) {
			for (int side : imageSize) {
				if (scaledWidth >= side) {
					scaledHeight = side * (scaledHeight / scaledWidth);
					scaledWidth = side;
					break;
				}
			}
		} else {
			for (int side : imageSize) {
				if (scaledHeight >= side) {
					scaledWidth = side * (scaledWidth / scaledHeight);
					scaledHeight = side;
					break;
				}
			}
		}

		// Rounds half up, since the sides are positive, and then drops any odd remainder. In the
		// example, 706.9 rounds to 707 and is evened to 706, ending at 706x1440.
		scaledWidth = (int) (scaledWidth + 0.5);
		scaledHeight = (int) (scaledHeight + 0.5);
		scaledWidth -= (scaledWidth % 2);
		scaledHeight -= (scaledHeight % 2);
		// viewWidth and viewHeight are evened as well. deviceLongSide and deviceShortSide were
		// already taken from them and are recomputed from the rect afterwards.
		viewWidth -= (viewWidth % 2);
		viewHeight -= (viewHeight % 2);

		// A user size already set with both sides positive is kept. Otherwise the scaled size
		// becomes the default.
		if (userWidth > 0 && userHeight > 0) {
			return;
		}

		userWidth = (int) (scaledWidth + 0.5);
		userHeight = (int) (scaledHeight + 0.5);
	}

	/*
     * 함수: updateResolutionViews
     * 인수: 없음
     * 반환: void
     * 기능: 사용자설정해상도의 SeekBar 위치와 각 해상도 textView 내용을 갱신한다.
     */
	public final void updateResolutionViews() {

		// 사용자설정해상도 파생변수들을 계산한다.
		int selectedProgress = resolutionOptions.length / 2 + 1;
		// The start value, length/2+1, is index 4 (1600) and is used when userWidth is not one of
		// resolutionOptions. Otherwise the index of the matching option is used.
		for (int i = 0; i < resolutionOptions.length; i++) {
			if (resolutionOptions[i] == userWidth) {
				selectedProgress = i;
				break;
			}
		}
		// setProgress reports fromUser as false, so onProgressChanged does not run this update
		// again.
		resolutionSeekBar.setProgress(selectedProgress);

		// The height follows the device aspect using float division: 1080/2340 x 1280 gives 590.8,
		// which is cut to 590.
		userHeight = (int) ((float) deviceShortSide / deviceLongSide * userWidth);

		StringBuilder autoBuilder = new StringBuilder(getString(R.string.resolution_auto)).append("(").append(autoWidth).append("x");
		String str_auto = TextBuilder.appendAndBuild(autoBuilder, autoHeight, ")");
		autoResolutionView.setText(str_auto);

		StringBuilder deviceBuilder = new StringBuilder(getString(R.string.resolution_device)).append("(").append(deviceLongSide).append("x");
		String str_device = TextBuilder.appendAndBuild(deviceBuilder, deviceShortSide, ")");
		deviceResolutionView.setText(str_device);

		StringBuilder userBuilder = new StringBuilder(getString(R.string.resolution_user)).append("(").append(userWidth).append("x");
		String str_user = TextBuilder.appendAndBuild(userBuilder, userHeight, ")");
		userResolutionView.setText(str_user);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress runs from 0 to length-1 because of setMax, so it always indexes
			// resolutionOptions. Programmatic changes are ignored here.
			userWidth = resolutionOptions[progress];
			updateResolutionViews();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// The settings are written only on this exit and on the back key.
			saveSettings();

			finish();
			overridePendingTransition(0, 0);
		} else if (v.getId() == R.id.touchType) {
			touchTypeView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			elringTypeView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			touchTypeView.setTextColor(getColor(R.color.check_text));
			elringTypeView.setTextColor(getColor(R.color.text_setting));
		} else if (v.getId() == R.id.elringType) {
			elringTypeView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			touchTypeView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			elringTypeView.setTextColor(getColor(R.color.check_text));
			touchTypeView.setTextColor(getColor(R.color.text_setting));
		} else if (v.getId() == R.id.autoResolution) {
			autoResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			deviceResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			userResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);

			autoResolutionView.setTextColor(getColor(R.color.check_text));
			deviceResolutionView.setTextColor(getColor(R.color.text_setting));
			userResolutionView.setTextColor(getColor(R.color.text_setting));
			// The auto and device choices hide the seek bar, and only the user choice shows it.
			resolutionSeekBar.setVisibility(View.GONE);
		} else if (v.getId() == R.id.deviceResolution) {
			deviceResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			autoResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			userResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);

			autoResolutionView.setTextColor(getColor(R.color.text_setting));
			deviceResolutionView.setTextColor(getColor(R.color.check_text));
			userResolutionView.setTextColor(getColor(R.color.text_setting));
			resolutionSeekBar.setVisibility(View.GONE);
		} else if (v.getId() == R.id.userResolution) {
			// This refreshes the seek bar position and the labels before the bar becomes visible.
			updateResolutionViews();
			userResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
			deviceResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
			autoResolutionView.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);

			autoResolutionView.setTextColor(getColor(R.color.text_setting));
			deviceResolutionView.setTextColor(getColor(R.color.text_setting));
			userResolutionView.setTextColor(getColor(R.color.check_text));
			resolutionSeekBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// This path saves nothing. The back key is handled with a save in onKeyDown.
		getOnBackPressedDispatcher().onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Saves and finishes on key down, and then still passes the event on to the
					// superclass.
					saveSettings();
					finish();
					overridePendingTransition(0, 0);
					break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		checkSelectedIcon = getResources().getDrawable(R.drawable.icon_check_select);
		checkDefaultIcon = getResources().getDrawable(R.drawable.icon_check_default);

		backButton = findViewById(R.id.btn_back);
		touchTypeView = findViewById(R.id.touchType);
		elringTypeView = findViewById(R.id.elringType);
		autoResolutionView = findViewById(R.id.autoResolution);
		deviceResolutionView = findViewById(R.id.deviceResolution);
		userResolutionView = findViewById(R.id.userResolution);
		resolutionSeekBar = findViewById(R.id.set_user_resolution);

		backButton.setOnClickListener(this);
		touchTypeView.setOnClickListener(this);
		elringTypeView.setOnClickListener(this);
		autoResolutionView.setOnClickListener(this);
		deviceResolutionView.setOnClickListener(this);
		userResolutionView.setOnClickListener(this);
		resolutionSeekBar.setOnSeekBarChangeListener(this);
		resolutionSeekBar.setMax(resolutionOptions.length - 1);

		// Defaults to 1 when the extra is missing. A value other than 0 or 1 loads no record, and
		// saveSettings then writes nothing.
		selectedServerType = getIntent().getIntExtra("selectedServerType", 1);

		if (selectedServerType.equals(1)) {
			selectedVmId = getIntent().getStringExtra("selectedVmId");

			vmViewModel = new ViewModelProvider(this).get(VdInfoViewModel.class);
			vmViewModel.getVdInfoByVmId(selectedVmId).observe(this, new SettingsUiObserver(SettingsActivity.this));
		} else if (selectedServerType.equals(0)) {
			selectedServerDbId = getIntent().getLongExtra("selectedServerDBID", -1);

			serverViewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
			serverViewModel.getConnection(selectedServerDbId).observe(this, new ResolutionUiObserver(SettingsActivity.this));
		}

		// onCreate 에서 초기화할수 있는 자동해상도값을 구한다.
		Rect rect = new Rect();
		Window window = SettingsActivity.this.getWindow();
		// rect becomes the window's visible display frame, and its width and height serve as the
		// screen size below.
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		// Falls back to the content view when the layout has no layout_root.
		View layoutRoot = window.findViewById(R.id.layout_root);
		if (layoutRoot == null) {
			layoutRoot = window.findViewById(android.R.id.content);
		}

		viewWidth = rect.width();
		viewHeight = layoutRoot.getBottom();

		// getBottom reads 0 before the first layout pass, which onCreate precedes, so the height
		// then comes from rect.
		if (viewHeight == 0) {
			viewHeight = rect.height();
		}

		// 화면의 긴 변과 짧은 변을 구한다.
		deviceLongSide = (int) (viewWidth);
		deviceShortSide = (int) (viewHeight);
		if (deviceLongSide < deviceShortSide) {
			deviceLongSide = (int) (viewHeight);
			deviceShortSide = (int) (viewWidth);
		}

		// 처음의 scaledWidth, scaledHeight 를 뷰크기의 70%에 해당한 값으로 초기화한다.
		scaledWidth = viewWidth * 0.7;
		scaledHeight = viewHeight * 0.7;
		// calculateMaxSize does not read deviceLongSide or deviceShortSide, and that pair is
		// recomputed just below.
		calculateMaxSize();

		// 긴 변과 짧은 변을 화면 영역의 크기로 다시 구한다.
		deviceLongSide = rect.width();
		deviceShortSide = rect.height();
		if (deviceLongSide < deviceShortSide) {
			deviceLongSide = rect.height();
			deviceShortSide = rect.width();
		}

		// 자동해상도는 긴 변/짧은 변의 절반으로 하고 넓이는 짝수로 맞춘다.
		autoWidth = (int) (deviceLongSide / 2.0f);
		// Adding the remainder rounds an odd width up: a long side of 2339 gives 1169, which
		// becomes 1170. autoHeight is not evened.
		autoWidth += autoWidth % 2;
		autoHeight = (int) (deviceShortSide / 2.0f);

		// 사용자설정해상도의 넓이를 넘지 않는 가장 큰 resolutionOptions 값으로 바꾼다. 없으면 1440 으로 한다.
		int closestResolution = 1440;
		// For example, a userWidth of 1500 ends at 1440. A userWidth of 706 from calculateMaxSize
		// is below every option, so the loop breaks at once and the 1440 default stays.
		for (int resolution : resolutionOptions) {
			if (resolution <= userWidth) {
				closestResolution = resolution;
			} else {
				break;
			}
		}

		// userHeight is recomputed here only when the width changed. updateResolutionViews then
		// derives it again from the device aspect anyway.
		if (closestResolution != userWidth) {
			userWidth = closestResolution;
			userHeight = (int) ((float) deviceShortSide / deviceLongSide * closestResolution);
		}
		updateResolutionViews();
	}
}
