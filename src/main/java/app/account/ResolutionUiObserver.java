/*
 * Applies a ConnectionBean to the settings screen. It stores the bean on the activity, loads the
 * custom width and height, and marks the checked control-type and resolution options. The bean
 * must not be null, because its fields are read at once. The resolution type picks between
 * touchTypeView and elringTypeView, and the port picks among the auto, device and user resolution
 * rows. Values outside those sets leave that group of views as it was.
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.SettingsActivity;
import com.ralbenia.elcloud.as.data.R;

public final class ResolutionUiObserver implements Observer<ConnectionBean> {
    public final SettingsActivity activity;

    public ResolutionUiObserver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(ConnectionBean connectionBean) {
        SettingsActivity settingsActivity = activity;
        settingsActivity.serverSettingsData = connectionBean;
        if (settingsActivity.serverSettingsData.inputWidth == null) {
            // Writes 0 into the bean itself, so later readers of serverSettingsData see 0 instead
            // of null.
            settingsActivity.serverSettingsData.inputWidth = Integer.valueOf(0);
        }
        settingsActivity.userWidth = settingsActivity.serverSettingsData.inputWidth.intValue();
        if (settingsActivity.serverSettingsData.inputHeight == null) {
            settingsActivity.serverSettingsData.inputHeight = Integer.valueOf(0);
        }
        settingsActivity.userHeight = settingsActivity.serverSettingsData.inputHeight.intValue();
        // The default applies only when both values are 0. For example, 0x600 is kept as it is,
        // while 0x0 becomes 800x412.
        if (settingsActivity.userWidth == 0 && settingsActivity.userHeight == 0) {
            settingsActivity.userWidth = 800;
            settingsActivity.userHeight = 412;
        }
        // A resolution type of 0 checks the touch option and 1 checks the elring option. Each
        // branch sets the checked icon and colour on one view and the default icon and colour on
        // the other.
        if (settingsActivity.serverSettingsData.getResolutionType().equals(0)) {
            TextView textView = settingsActivity.touchTypeView;
            // Only a left drawable is set; the null arguments clear the other three sides.
            textView.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            settingsActivity.touchTypeView.setTextColor(settingsActivity.getColor(R.color.check_text));
            TextView textView2 = settingsActivity.elringTypeView;
            textView2.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.elringTypeView.setTextColor(settingsActivity.getColor(R.color.text_setting));
        } else if (settingsActivity.serverSettingsData.getResolutionType().equals(1)) {
            TextView textView3 = settingsActivity.touchTypeView;
            textView3.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.touchTypeView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            TextView textView4 = settingsActivity.elringTypeView;
            textView4.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            settingsActivity.elringTypeView.setTextColor(settingsActivity.getColor(R.color.check_text));
        }
        // 100 checks the auto row, 101 the device row and 102 the user row. Each branch resets the
        // other two rows to the default icon and text colour.
        if (settingsActivity.serverSettingsData.getPort().equals(100)) {
            TextView textView5 = settingsActivity.autoResolutionView;
            textView5.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            TextView textView6 = settingsActivity.deviceResolutionView;
            textView6.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            TextView textView7 = settingsActivity.userResolutionView;
            textView7.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.autoResolutionView.setTextColor(settingsActivity.getColor(R.color.check_text));
            settingsActivity.deviceResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.userResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            // The seek bar is hidden here and in the 101 branch; it is shown only for 102.
            settingsActivity.resolutionSeekBar.setVisibility(View.GONE);
        } else if (settingsActivity.serverSettingsData.getPort().equals(101)) {
            TextView textView8 = settingsActivity.deviceResolutionView;
            textView8.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            TextView textView9 = settingsActivity.autoResolutionView;
            textView9.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            TextView textView10 = settingsActivity.userResolutionView;
            textView10.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.autoResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.deviceResolutionView.setTextColor(settingsActivity.getColor(R.color.check_text));
            settingsActivity.userResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.resolutionSeekBar.setVisibility(View.GONE);
        } else if (settingsActivity.serverSettingsData.getPort().equals(102)) {
            TextView textView11 = settingsActivity.userResolutionView;
            textView11.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            TextView textView12 = settingsActivity.deviceResolutionView;
            textView12.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            TextView textView13 = settingsActivity.autoResolutionView;
            textView13.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.autoResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.deviceResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.userResolutionView.setTextColor(settingsActivity.getColor(R.color.check_text));
            settingsActivity.resolutionSeekBar.setVisibility(View.VISIBLE);
            // With the 800x412 default, the label reads as the resolution_user string followed by
            // (800x412).
            settingsActivity.userResolutionView.setText(settingsActivity.getString(R.string.resolution_user) + "(" + settingsActivity.userWidth + "x" + settingsActivity.userHeight + ")");
            // Runs after userWidth and userHeight are set above, so it works from the values
            // loaded from this bean.
            settingsActivity.updateResolutionViews();
        }
    }
}
