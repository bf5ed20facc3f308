/*
 * Backs a grid of tiles that show either VMs or apps, using one item layout for both. When vmInfos
 * has entries the grid shows only VMs; otherwise it shows the app tiles, so the two lists are
 * never mixed in one pass. For a VM tile, getView sets the name, maps the status string to an
 * image, a progress bar and a text, wires the connect and more buttons, and registers a layout
 * listener. For an app tile, it shows a placeholder icon and asks MainActivity to load the real
 * one. TileListObserver and TileGroupObserver clear both lists before filling one of them.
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
import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

import java.util.ArrayList;

public class TileAdapter extends BaseAdapter {

    /**
     * Replaced by parent.getContext() on every getView, and cast to MainActivity there, so it must
     * be that activity.
     */
    public Context context;
    /**
     * Its statusText LiveData drives the status label of tiles whose status is "4".
     */
    public MainViewModel viewModel;

    public final ArrayList<VmListItem> vmInfos = new ArrayList<>();
    public final ArrayList<AppInfo> tiles = new ArrayList<>();

    public TileAdapter(Context context, MainViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public int getCount() {
        // Example: 3 VMs and 5 apps give 3, while 0 VMs and 5 apps give 5.
        return vmInfos.size() > 0 ? vmInfos.size() : tiles.size();
    }

    @Override
    public Object getItem(int position) {
        return vmInfos.size() > 0 ? vmInfos.get(position) : tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id follows the slot, not the item, when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = convertView;
        // Taken from the parent on each call, so inflation and the MainActivity casts below use
        // the grid's own context.
        this.context = parent.getContext();

        // A recycled convertView keeps the listeners and tag of the item it showed before. That is
        // why the VM branch clears the status tag and both branches set their listeners again.
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.main_tile_item, parent, false);
        }

        ConstraintLayout card = layout.findViewById(R.id.card);
        TextView name = layout.findViewById(R.id.title);
        TextView status = layout.findViewById(R.id.vmStatus);
        ImageView image = layout.findViewById(R.id.vd_image);
        Button power = layout.findViewById(R.id.connected);
        ImageButton more = layout.findViewById(R.id.moreBtn);
        ProgressBar progress = layout.findViewById(R.id.wait_vd_info);

        // Uses the same test as getCount, so position indexes the list that was counted.
        if (vmInfos.size() > 0) {
            VmListItem vmInfo = vmInfos.get(position);
            name.setText(vmInfo.vmName);

            more.setOnClickListener(new TileVmMoreClickListener(this, vmInfo, card));
            // A recycled tile drops the status observer its previous item added in state "4".
            if (status.getTag() != null) viewModel.statusText.removeObserver((PowerStateObserver) status.getTag());
            // Cleared so that a tile rebound with a status other than "4" keeps no stale observer
            // for its next recycle.
            status.setTag(null);
            power.setOnClickListener(new TileVmConnectClickListener(this, vmInfo));

            // Built for the whole layout with this tile's image view, status and vmId, and
            // registered on the layout's tree observer on each bind.
            ScreenshotLayoutListener screenshot =
                    new ScreenshotLayoutListener(
                            this.context,
                            layout,
                            image,
                            vmInfo.vmStatus,
                            vmInfo.vmId);

            layout.getViewTreeObserver().addOnGlobalLayoutListener(screenshot);

            // A status other than "0", "1", "2" or "4" matches no case, so the tile keeps the
            // image, progress and status text it had before, for example from a recycled tile.
            switch (vmInfo.vmStatus) {
                // Status "0" shows main_image and the VD_ON text in main_color.
                case "0":
                    image.setImageResource(R.drawable.main_image);
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    status.setText(R.string.VD_ON);
                    status.setTextColor(context.getColor(R.color.main_color));
                    break;
                // "1" and "2" share the default image and the VD_OFF text in color_999999.
                case "1":
                case "2":
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.main_image_default);
                    progress.setVisibility(View.GONE);
                    status.setText(R.string.VD_OFF);
                    status.setTextColor(context.getColor(R.color.color_999999));
                    break;
                // No text is set here; the PowerStateObserver sets it on each statusText change.
                // It is kept in the tag so a later bind of this view can remove it. Observing with
                // the activity as owner means a value already held is delivered once the activity
                // is started.
                case "4":
                    image.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    PowerStateObserver statusObserver = new PowerStateObserver(status);
                    status.setTag(statusObserver);
                    viewModel.statusText.observe((MainActivity) context, statusObserver);
                    status.setTextColor(context.getColor(R.color.color_999999));
                    break;
            }

            if (vmInfo.vmStatus.equals("4")) {
                image.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        } else {
            // App tiles keep the progress bar hidden.
            progress.setVisibility(View.GONE);

            TextView group = layout.findViewById(R.id.itemName);
            AppInfo tile = tiles.get(position);
            // The title view gets the group name and itemName gets the app name, the reverse of
            // VmItemAdapter's app rows.
            name.setText(tile.groupName);
            group.setText(tile.name);
            // help stays as a placeholder until the lambda below receives a bitmap for the tile's
            // iconPath.
            image.setImageResource(R.drawable.help);

            ((MainActivity)context).refreshVmStatus(
                    tile.iconPath,
                    bitmap -> image.setImageBitmap(bitmap));

            // Both listeners are set on every bind, so a recycled view acts on this tile and not
            // on the one it showed before.
            power.setOnClickListener(new TileAppConnectClickListener(this, tile));
            more.setOnClickListener(new TileAppMoreClickListener(this, tile, card));
        }

        return layout;
    }
}
