/*
 * Backs a list whose rows show either VMs or apps from the same main_list_item layout. vmInfos
 * takes precedence: if it has any entries the list shows only VMs, otherwise it shows tiles as app
 * rows. For a VM row, getView maps the status string to an image, a progress bar and a text, hooks
 * the connect and more buttons to VmConnectClickListener and VmMoreClickListener, and registers a
 * layout listener. For an app row, it shows a placeholder icon and hands the icon path to
 * MainActivity. The click listeners read context back from this adapter and cast it to
 * MainActivity.
 */
package app.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.cloud.request.ClientInfoRequest.AppInfo;
import app.log.ReleaseLogger;
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

import java.util.ArrayList;

public class VmItemAdapter extends BaseAdapter {

    /**
     * Overwritten with parent.getContext() on each getView; the four click listeners read it at
     * click time.
     */
    public Context context;
    /**
     * Holds the progress bar of the row bound last, since every getView reassigns it.
     */
    public ProgressBar progressBar;
    /**
     * Its statusText feeds the StatusTextObserver of rows whose status is "4".
     */
    public MainViewModel viewModel;

    public final ArrayList<VmListItem> vmInfos = new ArrayList<>();
    public final ArrayList<AppInfo> tiles = new ArrayList<>();

    public VmItemAdapter(Context context, MainViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public int getCount() {
        // Example: 2 VMs and 6 apps give 2 rows, while 0 VMs and 6 apps give 6.
        return vmInfos.size() > 0 ? vmInfos.size() : tiles.size();
    }

    @Override
    public Object getItem(int position) {
        return vmInfos.size() > 0 ? vmInfos.get(position) : tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        this.context = parent.getContext();

        // Rows are recycled through convertView, so the VM branch resets the tag, visibility and
        // listeners left by the row's earlier item.
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.main_list_item, parent, false);
        }

        Button connectButton = v.findViewById(R.id.connected);
        TextView vmName = v.findViewById(R.id.vmName);
        TextView vmStatus = v.findViewById(R.id.vmStatus);
        ImageView imageView = v.findViewById(R.id.vd_image);
        // Reassigned to this row's bar before the branches below use it.
        progressBar = v.findViewById(R.id.wait_vd_info);
        ImageButton more = v.findViewById(R.id.moreBtn);
        ConstraintLayout card = v.findViewById(R.id.card);

        if (vmInfos.size() > 0) {
            VmListItem vdInfo = vmInfos.get(position);
            vmName.setText(vdInfo.vmName);

            ReleaseLogger.logInfo("vdInfoItem.getVmStatus() = " + vdInfo.vmStatus);
            // A recycled row drops the status observer its previous item added in state "4".
            if (vmStatus.getTag() != null) viewModel.statusText.removeObserver((StatusTextObserver) vmStatus.getTag());
            // Cleared so that a row rebound with a status other than "4" keeps no stale observer
            // for its next recycle.
            vmStatus.setTag(null);
            // A visible image and a hidden progress bar are the defaults; status "4" reverses them
            // below.
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            more.setOnClickListener(new VmMoreClickListener(this, vdInfo, card));

            // Registered on the row's tree observer on each bind, with this row's image view,
            // status and vmId.
            ScreenshotLayoutListener screenshotLayoutListener = new ScreenshotLayoutListener(context, v, imageView, vdInfo.vmStatus, vdInfo.vmId);
            v.getViewTreeObserver().addOnGlobalLayoutListener(screenshotLayoutListener);

            // A status other than "0", "1", "2" or "4" skips every case, so vmStatus keeps its
            // earlier text and color.
            switch (vdInfo.vmStatus) {
                case "0":
                    imageView.setImageResource(R.drawable.main_image);
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    vmStatus.setText(R.string.VD_ON);
                    vmStatus.setTextColor(context.getColor(R.color.main_color));
                    break;
                case "1":
                case "2":
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.main_image_default);
                    progressBar.setVisibility(View.GONE);
                    vmStatus.setText(R.string.VD_OFF);
                    vmStatus.setTextColor(context.getColor(R.color.color_999999));
                    break;
                // The text comes from StatusTextObserver, kept in the tag so the next bind of this
                // view can remove it. Observing with the activity as lifecycle owner ties the
                // observer to that activity.
                case "4":
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    StatusTextObserver statusObserver = new StatusTextObserver(vmStatus);
                    vmStatus.setTag(statusObserver);
                    viewModel.statusText.observe((MainActivity) context, statusObserver);
                    vmStatus.setTextColor(context.getColor(R.color.color_999999));
                    break;
            }

            if (vdInfo.vmStatus.equals("4")) {
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Set after the switch, so every VM row gets a connect listener, including rows in
            // state "4".
            connectButton.setOnClickListener(new VmConnectClickListener(this, vdInfo));

        } else {
            progressBar.setVisibility(View.GONE);

            TextView itemName = v.findViewById(R.id.itemName);

            AppInfo storageInfo = tiles.get(position);
            // App rows put the app name in vmName and the group name in itemName.
            vmName.setText(storageInfo.name);
            itemName.setText(storageInfo.groupName);

            // help stays as a placeholder until the lambda below receives a bitmap for the
            // iconPath.
            imageView.setImageResource(R.drawable.help);

            ((MainActivity)context).refreshVmStatus(
                    storageInfo.iconPath,
                    bitmap -> imageView.setImageBitmap(bitmap)
            );

            // Both app listeners are set on every bind, so a recycled row acts on this app.
            connectButton.setOnClickListener(new AppConnectClickListener(this, storageInfo));
            more.setOnClickListener(new MoreButtonListener(this, storageInfo, card));

        }

        return v;
    }
}
