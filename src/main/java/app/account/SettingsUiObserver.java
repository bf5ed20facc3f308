/*
 * Applies a VM's stored settings (VdInfoBean) to the settings screen. Null width and height are
 * set to 0 in the bean, and a 0x0 size falls back to 800x412. The control type, 0 or 1, checks the
 * touch or the elring option. The resolution type, 100, 101 or 102, checks the auto, device or
 * user row. Other values leave the views of that group unchanged.
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.connection.model.VdInfoBean;
import com.ralbenia.elcloud.SettingsActivity;
import com.ralbenia.elcloud.as.data.R;

public final class SettingsUiObserver implements Observer<VdInfoBean> {
    public final SettingsActivity activity;

    public SettingsUiObserver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(VdInfoBean vdInfoBean) {
        SettingsActivity settingsActivity = activity;
        // The activity keeps this bean, so the 0 written in place of a null size stays visible
        // through vmSettingsData.
        settingsActivity.vmSettingsData = vdInfoBean;
        if (settingsActivity.vmSettingsData.inputWidth == null) {
            settingsActivity.vmSettingsData.inputWidth = Integer.valueOf(0);
        }
        settingsActivity.userWidth = settingsActivity.vmSettingsData.inputWidth.intValue();
        if (settingsActivity.vmSettingsData.inputHeight == null) {
            settingsActivity.vmSettingsData.inputHeight = Integer.valueOf(0);
        }
        settingsActivity.userHeight = settingsActivity.vmSettingsData.inputHeight.intValue();
        // The default applies only when both values are 0. For example, 0x0 becomes 800x412, but
        // 1024x0 is kept.
        if (settingsActivity.userWidth == 0 && settingsActivity.userHeight == 0) {
            settingsActivity.userWidth = 800;
            settingsActivity.userHeight = 412;
        }
        // The bean must not be null, and its control type must be non-null for equals to be called
        // on it. Each branch checks one option and resets the other.
        if (settingsActivity.vmSettingsData.getControlType().equals(0)) {
            TextView textView = settingsActivity.touchTypeView;
            textView.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            settingsActivity.touchTypeView.setTextColor(settingsActivity.getColor(R.color.check_text));
            TextView textView2 = settingsActivity.elringTypeView;
            textView2.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.elringTypeView.setTextColor(settingsActivity.getColor(R.color.text_setting));
        } else if (settingsActivity.vmSettingsData.getControlType().equals(1)) {
            TextView textView3 = settingsActivity.touchTypeView;
            textView3.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.touchTypeView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            TextView textView4 = settingsActivity.elringTypeView;
            textView4.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            settingsActivity.elringTypeView.setTextColor(settingsActivity.getColor(R.color.check_text));
        }
        // Auto (100) and device (101) hide the seek bar. Only user (102) shows it, together with a
        // size label.
        if (settingsActivity.vmSettingsData.getResolutionType().equals(100)) {
            TextView textView5 = settingsActivity.autoResolutionView;
            textView5.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkSelectedIcon, null, null, null);
            TextView textView6 = settingsActivity.deviceResolutionView;
            textView6.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            TextView textView7 = settingsActivity.userResolutionView;
            textView7.setCompoundDrawablesWithIntrinsicBounds(settingsActivity.checkDefaultIcon, null, null, null);
            settingsActivity.autoResolutionView.setTextColor(settingsActivity.getColor(R.color.check_text));
            settingsActivity.deviceResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.userResolutionView.setTextColor(settingsActivity.getColor(R.color.text_setting));
            settingsActivity.resolutionSeekBar.setVisibility(View.GONE);
        } else if (settingsActivity.vmSettingsData.getResolutionType().equals(101)) {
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
        } else if (settingsActivity.vmSettingsData.getResolutionType().equals(102)) {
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
            // For example, a stored size of 1280x720 gives the resolution_user string followed by
            // (1280x720).
            settingsActivity.userResolutionView.setText(settingsActivity.getString(R.string.resolution_user) + "(" + settingsActivity.userWidth + "x" + settingsActivity.userHeight + ")");
            // Called last so that it sees the userWidth and userHeight set above.
            settingsActivity.updateResolutionViews();
        }
    }
}
