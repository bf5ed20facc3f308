/*
 * Shows a small anchored popup menu for either an app entry or a VM entry, reusing one layout and
 * hiding the actions that do not apply. A show method stores the item and context in fields,
 * builds the PopupWindow and wires one of two click listeners. The listener later reads those
 * fields, so each popup acts on the item from the most recent show call. Clicks open the detail or
 * settings screen, or request a VM state change through MainActivity, and then dismiss the popup,
 * so the context must be a MainActivity.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralbenia.elcloud.DetailViewActivity;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.SettingsActivity;
import com.ralbenia.elcloud.as.data.R;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelProvider;

import app.preview.MainViewModel;
import app.preview.ModeItem;
import app.preview.VmInfo;

public class MoreMenuPopup {
    /**
     * Fetched afresh on each VM menu click rather than at construction.
     */
    public MainViewModel viewModel;
    public VmInfo vmInfo;
    public ModeItem appInfo;
    /**
     * The listeners cast this to MainActivity and ViewModelStoreOwner, so any other context fails
     * with ClassCastException on click.
     */
    public Context context;
    /**
     * Stays null until a show method builds a window; both listeners dismiss it after a handled
     * click.
     */
    public PopupWindow popupWindow = null;
    public final View.OnClickListener vmMenuListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int i = view.getId();
            MoreMenuPopup moreMenuPopup = MoreMenuPopup.this;
            // Scoping the provider to the activity returns the single MainViewModel held for that
            // activity, so the statusText set below lands in that shared instance.
            moreMenuPopup.viewModel = (MainViewModel) new ViewModelProvider((ViewModelStoreOwner) moreMenuPopup.context).get(MainViewModel.class);
            if (i == R.id.menu_detail) {
                MoreMenuPopup popup = MoreMenuPopup.this;
                MainActivity activity = (MainActivity) popup.context;
                VmInfo info = popup.vmInfo;
                Intent intent = new Intent(activity.getApplicationContext(), DetailViewActivity.class);
                // Passing VmInfo as an extra requires it to be Serializable or Parcelable.
                intent.putExtra("vdInfoDetail", info);
                intent.putExtra("selectedServerDBID", activity.selectedServerDbId);
                activity.startActivity(intent);
                // Zero enter and exit animations make the screen switch without a transition.
                activity.overridePendingTransition(0, 0);
            } else if (i == R.id.menu_vd_on) {
                // Each state action writes its code to statusText first and then passes the same
                // code to changeVmStatus: on is 0, off is 1, force off is 2 and restart is 4.
                MoreMenuPopup.this.viewModel.statusText.setValue("0");
                MoreMenuPopup popup = MoreMenuPopup.this;
                ((MainActivity) popup.context).changeVmStatus(popup.vmInfo.vmId, "0", false);
            } else if (i == R.id.menu_vd_off) {
                MoreMenuPopup.this.viewModel.statusText.setValue("1");
                MoreMenuPopup popup = MoreMenuPopup.this;
                ((MainActivity) popup.context).changeVmStatus(popup.vmInfo.vmId, "1", false);
            } else if (i == R.id.menu_vd_force_off) {
                MoreMenuPopup.this.viewModel.statusText.setValue("2");
                MoreMenuPopup popup = MoreMenuPopup.this;
                ((MainActivity) popup.context).changeVmStatus(popup.vmInfo.vmId, "2", false);
            } else if (i == R.id.menu_vd_restart) {
                MoreMenuPopup.this.viewModel.statusText.setValue("4");
                MoreMenuPopup popup = MoreMenuPopup.this;
                ((MainActivity) popup.context).changeVmStatus(popup.vmInfo.vmId, "4", false);
            } else if (i == R.id.menu_setting) {
                MoreMenuPopup popup = MoreMenuPopup.this;
                MainActivity activity = (MainActivity) popup.context;
                // Settings receive the VM id here, whereas the app menu sends the server DB id
                // under a different key.
                String vmId = popup.vmInfo.vmId;
                Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
                intent.putExtra("selectedServerType", activity.selectedServerType);
                intent.putExtra("selectedVmId", vmId);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            } else {
                // Unknown ids return early, which leaves the popup open.
                return;
            }
            MoreMenuPopup.this.popupWindow.dismiss();
        }
    };
    /**
     * Handles only detail and settings, because the app menu hides the VM state actions; it never
     * touches viewModel.
     */
    public final View.OnClickListener appMenuListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.menu_detail) {
                MoreMenuPopup moreMenuPopup = MoreMenuPopup.this;
                MainActivity activity = (MainActivity) moreMenuPopup.context;
                ModeItem info = moreMenuPopup.appInfo;
                Intent intent = new Intent(activity.getApplicationContext(), DetailViewActivity.class);
                intent.putExtra("appInfoDetail", info);
                intent.putExtra("selectedServerDBID", activity.selectedServerDbId);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            } else if (i == R.id.menu_setting) {
                MainActivity activity = (MainActivity) MoreMenuPopup.this.context;
                Intent intent = new Intent(activity.getApplicationContext(), SettingsActivity.class);
                intent.putExtra("selectedServerType", activity.selectedServerType);
                intent.putExtra("selectedServerDBID", activity.selectedServerDbId);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            } else {
                return;
            }
            MoreMenuPopup.this.popupWindow.dismiss();
        }
    };

    public MoreMenuPopup(Context context) {
        this.context = context;
    }

    /**
     * Returns the shown window, or on failure whatever popupWindow held before, which is null on a
     * first call.
     */
    public PopupWindow showAppMenu(Context context, ConstraintLayout anchor, ModeItem item, boolean isAlignLeft) {
        this.context = context;
        this.appInfo = item;
        View popupWindowView;
        try {
            LayoutInflater from = (LayoutInflater) context.getApplicationContext().getSystemService("layout_inflater");
            popupWindowView = from.inflate(R.layout.more_menu_item, (ViewGroup) null);
            // Measuring with 0 specs (UNSPECIFIED) gives the menu its natural width, which the
            // right-aligned x offset below needs.
            popupWindowView.measure(0, 0);
            popupWindowView.findViewById(R.id.menu_detail).setOnClickListener(this.appMenuListener);
            popupWindowView.findViewById(R.id.menu_setting).setOnClickListener(this.appMenuListener);
            // The shared layout holds the VM actions and the view with id view, and the app menu
            // hides all of them.
            popupWindowView.findViewById(R.id.menu_vd_off).setVisibility(View.GONE);
            popupWindowView.findViewById(R.id.menu_vd_force_off).setVisibility(View.GONE);
            popupWindowView.findViewById(R.id.menu_vd_on).setVisibility(View.GONE);
            popupWindowView.findViewById(R.id.menu_vd_restart).setVisibility(View.GONE);
            popupWindowView.findViewById(R.id.view).setVisibility(View.GONE);
            // -2 is WRAP_CONTENT for both width and height; focusable lets the window take key
            // input such as back.
            this.popupWindow = new PopupWindow(popupWindowView, -2, -2, true);
            
            this.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_bg));
            this.popupWindow.setElevation(10.0f);
            // Overlapping the anchor makes the popup start over the anchor instead of below it.
            this.popupWindow.setOverlapAnchor(true);
            if (isAlignLeft) {
                this.popupWindow.showAsDropDown(anchor, 0, 0, 5);
            } else {
                // Offsetting x by the anchor width minus the menu width lines up the right edges:
                // a 300px anchor and a 120px menu give an x offset of 180.
                this.popupWindow.showAsDropDown(anchor, anchor.getMeasuredWidth() - popupWindowView.getMeasuredWidth(), 0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.popupWindow;
    }

    /**
     * status decides which state actions are offered, and it is read after the window is already
     * on screen.
     */
    public PopupWindow showVmMenu(Context context, ConstraintLayout anchor, VmInfo item, boolean isAlignLeft, String status) {
        this.context = context;
        this.vmInfo = item;
        View popupWindowView;
        try {
            LayoutInflater from = (LayoutInflater) context.getApplicationContext().getSystemService("layout_inflater");
            popupWindowView = from.inflate(R.layout.more_menu_item, (ViewGroup) null);
            popupWindowView.measure(0, 0);
            popupWindowView.findViewById(R.id.menu_detail).setOnClickListener(this.vmMenuListener);
            popupWindowView.findViewById(R.id.menu_vd_on).setOnClickListener(this.vmMenuListener);
            popupWindowView.findViewById(R.id.menu_vd_off).setOnClickListener(this.vmMenuListener);
            popupWindowView.findViewById(R.id.menu_vd_force_off).setOnClickListener(this.vmMenuListener);
            popupWindowView.findViewById(R.id.menu_vd_restart).setOnClickListener(this.vmMenuListener);
            popupWindowView.findViewById(R.id.menu_setting).setOnClickListener(this.vmMenuListener);
            this.popupWindow = new PopupWindow(popupWindowView, -2, -2, true);
            
            this.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_bg));
            this.popupWindow.setElevation(10.0f);
            this.popupWindow.setOverlapAnchor(true);
            if (isAlignLeft) {
                this.popupWindow.showAsDropDown(anchor, 0, 0, 5);
            } else {
                this.popupWindow.showAsDropDown(anchor, anchor.getMeasuredWidth() - popupWindowView.getMeasuredWidth(), 0, 3);
            }
            // hide the actions that do not fit the current status
            if (status.equals("1") || status.equals("2")) {
                // Status 1 or 2 drops both off actions, the else branch drops only the on action
                // for 0, and any other value keeps all four.
                popupWindowView.findViewById(R.id.menu_vd_force_off).setVisibility(View.GONE);
                popupWindowView.findViewById(R.id.menu_vd_off).setVisibility(View.GONE);
            } else if (status.equals("0")) {
                popupWindowView.findViewById(R.id.menu_vd_on).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A null status throws at the equals call after the popup is shown, so the popup stays
            // open with every action visible.
            e.printStackTrace();
        }
        return this.popupWindow;
    }
}
