/*
 * Backs the running-app list with a BaseAdapter over a caller-owned list of RunningApp entries.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * on every bind writes the label, attaches the one shared RunningAppClickListener to the row and
 * the stop button, and tags the stop button with the row position. The click listener reads those
 * tags back and looks the entry up in items.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

import app.log.ReleaseLogger;

import java.util.List;

public class RunningAppAdapter extends BaseAdapter {
    /**
     * Holds the list passed to the constructor, not a copy, so changes made to that list by other
     * code show up in getCount and getView.
     */
    public List<RunningApp> items = null;
    /**
     * Stays null unless set from outside; while it is null, RunningAppClickListener ignores both
     * row and stop clicks.
     */
    public RunningAppCallback listener = null;
    public LayoutInflater inflater = null;
    /**
     * A single listener instance serves every row; it tells rows apart only by view id and view
     * tag, not by which listener fired.
     */
    public final View.OnClickListener clickListener = new RunningAppClickListener(this);

    public class ViewHolder {
        public LinearLayout rowLayout;
        public TextView nameView;
        public ImageButton stopButton;

        public ViewHolder() {
        }
    }

    public RunningAppAdapter(Context context, List<RunningApp> list) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = list;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // Throws a NullPointerException if the adapter was built with a null list.
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ReleaseLogger.logDebug("getView(" + position + ",  " + view + ", " + viewGroup + ")");
        ViewHolder viewHolder;
        View rowView;
        // A null view means there is no recycled row, so a new row is inflated and its holder is
        // built; otherwise the holder cached in the tag is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            rowView = this.inflater.inflate(R.layout.running_app_list_row, null);
            viewHolder.rowLayout = (LinearLayout) rowView.findViewById(R.id.list_running_app_row);
            // the icon and the divider are looked up but not used
            ImageView iconView = (ImageView) rowView.findViewById(R.id.running_app_icon);
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.running_app_name);
            viewHolder.stopButton = (ImageButton) rowView.findViewById(R.id.running_app_stop);
            LinearLayout dividerLayout = (LinearLayout) rowView.findViewById(R.id.cmenu_running_sw_divider);
            // The holder is kept in the row's tag so that a recycled row can skip the findViewById
            // lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            rowView = view;
        }
        ReleaseLogger.logDebug("setInfo(" + position + ", " + viewHolder + ")");
        // A recycled view whose tag is not set gives a null holder; the row is then returned
        // without any data bound to it.
        if (viewHolder == null) {
            ReleaseLogger.logForObject("CMenuRunningAppAdapter", "Holder is null.");
        } else {
            RunningApp runningApp = this.items.get(position);
            if (runningApp == null) {
                ReleaseLogger.logForObject("CMenuRunningAppAdapter", "RunningApp is null.");
            } else {
                viewHolder.nameView.setText(runningApp.label);
                viewHolder.rowLayout.setOnClickListener(this.clickListener);
                viewHolder.stopButton.setOnClickListener(this.clickListener);
                // The position is written again on every bind because a recycled row may now show
                // a different entry; the click listener uses this tag to find the entry.
                viewHolder.stopButton.setTag(Integer.valueOf(position));
            }
        }
        return rowView;
    }
}
