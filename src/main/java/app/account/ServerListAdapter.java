/*
 * Binds ServerItem rows into a RecyclerView and turns taps into server actions. onBindViewHolder
 * styles each row from selectedPositions, animates its default-server button open or shut, and
 * marks the row whose name matches "defaultServerName" in the "LINKER" preferences. Each
 * ServerViewHolder is its own click listener. A row tap moves the single selection and rebinds the
 * old and new rows, and the row's buttons open the edit screen, set or remove the default,
 * continue to login or auto-connect, or ask before deleting. The context captured in
 * onCreateViewHolder is used by every bind and must be an Activity.
 */
package app.account;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.connection.viewmodel.ConnectionViewModel;
import app.ui.dialog.InfoDialog;
import com.ralbenia.elcloud.LoginActivity;
import com.ralbenia.elcloud.ServerEditActivity;
import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.as.data.R;

import java.util.ArrayList;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ServerViewHolder> {
    /**
     * Set from the parent on each onCreateViewHolder call. Binding casts it to Activity and reads
     * resources and preferences through it.
     */
    public Context context;

    /**
     * Rewritten with the row's id on every bind and again at the start of every click, so each
     * click action uses the clicked row's id.
     */
    public Long selectedServerId;

    /**
     * Holds the rows by adapter position; getItemCount treats null as an empty list.
     */
    public ArrayList<ServerItem> serverList;
    /**
     * Marks the selected positions. onClick deletes the previous selection before adding a new
     * one, so it holds at most one entry.
     */
    public SparseBooleanArray selectedPositions;
    /**
     * Position of the last tapped row, or -1 before any tap.
     */
    public int selectedPosition;

    /**
     * Null unless set from outside. When it is present, a row tap casts it to
     * app.account.ServerSelectListener to reach its ServerSelectActivity.
     */
    public ServerSelectListener selectionListener;
    /**
     * Used by the next button of auto-login rows to observe the VM.
     */
    public ConnectionController serverPresenter;
    public ConnectionViewModel connectionController;
    public String defaultServerName;
    public SharedPreferences preferences;  // 기본 서버 액세스

    /**
     * Starts with an empty list and no selection.
     */
    public ServerListAdapter(final ConnectionViewModel vm, final ConnectionController presenter) {
        this.serverList = new ArrayList<>();
        this.selectedPositions = new SparseBooleanArray();
        this.selectedPosition = -1;
        this.selectionListener = null;

        this.connectionController = vm;
        this.serverPresenter = presenter;
    }

    @Override
    public int getItemCount() {
        return serverList != null ? serverList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, final int position) {
        holder.serverItem = serverList.get(position);
        holder.position = position;
        // This cast fails unless the list lives in an Activity context.
        holder.activity = (Activity)context;
        holder.checkSelectedIcon = context.getResources().getDrawable(R.drawable.icon_check_select, null);
        holder.checkDefaultIcon= context.getResources().getDrawable(R.drawable.icon_check_default, null);
        holder.nameText.setText(holder.serverItem.name);
        holder.descriptionText.setText(holder.serverItem.description);
        // Type 1 shows the D-station label; any other type shows the A-station label.
        if (holder.serverItem.type == 1)
            holder.typeText.setText(R.string.dstation);
        else
            holder.typeText.setText(R.string.astation);
        // An autoLoginEnabled of true shows VD_ON and false shows VD_OFF.
        if (holder.serverItem.autoLoginEnabled.equals(true))
            holder.autoLoginStatusText.setText(R.string.VD_ON);
        else if (holder.serverItem.autoLoginEnabled.equals(false) || holder.serverItem.autoLoginEnabled == null )
            holder.autoLoginStatusText.setText(R.string.VD_OFF);

        // 선택 상태에 따라 기본 서버 버튼 높이를 애니메이션
        boolean isSelected = selectedPositions.get(position);
        // Grows from 0 to the measured height when selected, and shrinks to 0 otherwise. The
        // height it grows to is measured here, as its laid-out height is 0 once it has shrunk.
        holder.defaultServerButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With a measured height of 120 px, a selected row animates from 0 to 120 and an
        // unselected row from its current height (120 if it was open) down to 0, each over 500 ms.
        ValueAnimator anim = ValueAnimator.ofInt(isSelected ? new int[]{0, holder.defaultServerButton.getMeasuredHeight()}
                : new int[]{holder.defaultServerButton.getHeight(), 0});
        anim.setDuration(500);
        // Each frame writes the animated value into the layout height, and setLayoutParams asks
        // for a new layout with it.
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer)valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = holder.defaultServerButton.getLayoutParams();
            layoutParams.height = val;
            holder.defaultServerButton.setLayoutParams(layoutParams);
        });
        // A new animation starts on every bind, so each rebind of a row replays its opening or
        // closing.
        anim.start();

        // After a pass of binds, this holds the id of the last row bound.
        selectedServerId = holder.serverItem.id;

        // The holder is the one listener for all these views and picks the action by view id in
        // onClick.
        holder.itemView.setOnClickListener(holder);
        holder.itemLayout.setOnClickListener(holder);

        holder.defaultServerButton.setOnClickListener(holder);
        holder.settingButton.setOnClickListener(holder);
        holder.deleteButton.setOnClickListener(holder);
        holder.nextButton.setOnClickListener(holder);

        // The stored default is read on every bind, so a default changed from one row shows on the
        // other rows once they are rebound.
        preferences = context.getSharedPreferences("LINKER", Context.MODE_PRIVATE);
        defaultServerName = preferences.getString("defaultServerName", "");
        // The default row shows the checked icon and gets isDefaultSelected false, so its next tap
        // removes the default. Every other row gets true, so its next tap stores its own name.
        if (holder.serverItem.name.equals(defaultServerName)) {
            holder.defaultServerButton.setCompoundDrawablesWithIntrinsicBounds(holder.checkSelectedIcon, null, null, null);
            holder.defaultServerButton.setTextColor(context.getColor(R.color.main_color));
            holder.isDefaultSelected = false;
        }
        else {
            holder.defaultServerButton.setCompoundDrawablesWithIntrinsicBounds(holder.checkDefaultIcon, null, null, null);
            holder.defaultServerButton.setTextColor(context.getColor(R.color.color_666666));
            holder.isDefaultSelected = true;
        }

        // The selected row takes the highlighted style, the others the plain style.
        if (isSelected) {
            holder.itemLayout.setBackgroundResource(R.drawable.btn_rect_select);
            holder.nameText.setTextColor(context.getColor(R.color.white));
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setTextColor(context.getColor(R.color.white));
            holder.typeText.setTextColor(context.getColor(R.color.white));
            holder.autoLoginLabelText.setTextColor(context.getColor(R.color.white));
            holder.autoLoginStatusText.setTextColor(context.getColor(R.color.white));

            // Dims the auto-login label and status on the highlighted row.
            holder.autoLoginLabelText.setAlpha(0.6f);
            holder.autoLoginStatusText.setAlpha(0.6f);

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.settingButton.setVisibility(View.VISIBLE);
            holder.nextButton.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.border_shadow);
            holder.nameText.setTextColor(context.getColor(R.color.black));
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setTextColor(context.getColor(R.color.color_999999));
            holder.typeText.setTextColor(context.getColor(R.color.color_999999));
            holder.autoLoginLabelText.setTextColor(context.getColor(R.color.color_999999));
            // On a plain row, an ON status is drawn in the main color and an OFF status in grey.
            if (holder.serverItem.autoLoginEnabled.equals(true))
                holder.autoLoginStatusText.setTextColor(context.getColor(R.color.main_color));
            else if (holder.serverItem.autoLoginEnabled.equals(false) || holder.serverItem.autoLoginEnabled == null )
                holder.autoLoginStatusText.setTextColor(context.getColor(R.color.color_999999));

            // INVISIBLE, unlike GONE, keeps the buttons' space in the layout when the row is
            // deselected.
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.settingButton.setVisibility(View.INVISIBLE);
            holder.nextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // LayoutInflater - takes the layout we defined in our
        // XML file and converts all the views in it to java objects
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.server_list_item, parent, false);
        return new ServerViewHolder(v);
    }

    /**
     * Holds one row's views and item. The fields other than the views are filled on each bind and
     * read by onClick.
     */
    public class ServerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int NO_FLAG = 0b00;

        public ServerItem serverItem;
        /**
         * Position captured at bind time; onClick uses it for the selection and for list lookups.
         */
        public int position;
        /**
         * True while a tap on the default button makes this row the default; set from the stored
         * default on every bind.
         */
        public boolean isDefaultSelected = false;
        /**
         * Reference to the enclosing adapter.
         */
        public final ServerListAdapter adapter = ServerListAdapter.this;
        /**
         * Activity the buttons start screens from; it is set on each bind.
         */
        public Activity activity;

        public Drawable checkSelectedIcon;
        public Drawable checkDefaultIcon;
        public RelativeLayout itemLayout;
        public TextView typeText;
        public TextView nameText;
        public TextView descriptionText;
        public TextView autoLoginLabelText;
        public TextView autoLoginStatusText;

        public ImageButton deleteButton;
        public ImageButton settingButton;
        public ImageButton nextButton;
        public TextView defaultServerButton;

        /**
         * Looks up the row's views once, and every later bind reuses them.
         */
        public ServerViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.serverType);
            nameText = itemView.findViewById(R.id.serverName);
            descriptionText = itemView.findViewById(R.id.serverDescription);
            autoLoginLabelText = itemView.findViewById(R.id.autoLoginText);
            autoLoginStatusText = itemView.findViewById(R.id.autoLogin);

            deleteButton = itemView.findViewById(R.id.btn_delete);
            settingButton = itemView.findViewById(R.id.btn_setting);
            nextButton = itemView.findViewById(R.id.btn_next);
            defaultServerButton = itemView.findViewById(R.id.select_default_server);

            itemLayout = itemView.findViewById(R.id.listItem);
        }

        @Override
        public void onClick(View v) {
            // 서버 선택 또는 그에 상응한 액션
            selectedServerId = this.serverItem.id;
            // The cases match the views given this listener on bind; a click carrying any other id
            // does nothing.
            switch (v.getId()) {
                case R.id.listItem:
                    // A second tap on the last tapped row changes nothing.
                    if (selectedPosition == position) return;
                    if (position != -1) {
                        if (selectionListener != null) {
                            // Copies the id from the activity's own serverListHelper list at this
                            // position, so that list must be in the same order as serverList.
                            ServerSelectActivity selectActivity = ((app.account.ServerSelectListener) selectionListener).activity;
                            selectActivity.selectedServerId = selectActivity.serverListHelper.serverList.get(position).id;
                            ServerListAdapter.this.notifyItemChanged(position);
                        }
                    }

                    // A tap on a selected row clears it. Otherwise the previous selection is
                    // cleared and this row is marked.
                    if (selectedPositions.get(position))
                        selectedPositions.delete(position);
                    else {
                        selectedPositions.delete(selectedPosition);
                        selectedPositions.put(position, true);
                    }

                    // Rebinding the old row closes and unhighlights it, and rebinding this row
                    // opens and highlights it.
                    if (selectedPosition != -1)
                        ServerListAdapter.this.notifyItemChanged(selectedPosition);
                    ServerListAdapter.this.notifyItemChanged(position);
                    selectedPosition = position;
                    break;
                case R.id.btn_setting:
                    // Opens ServerEditActivity for this row's database id with no transition; the
                    // list screen stays open.
                    Intent settingIntent = new Intent(context, ServerEditActivity.class);
                    settingIntent.putExtra("selectedServerDBID", selectedServerId);
                    activity.startActivity(settingIntent);
                    activity.overridePendingTransition(0,0);
                    break;

                case R.id.select_default_server:
                    // The true branch stores this row's name as the default. The else branch removes
                    // the default key.
                    if (isDefaultSelected) {
                        // Only this row's button is restyled here; other rows follow the new
                        // stored name when they are next bound.
                        isDefaultSelected = false;
                        defaultServerButton.setCompoundDrawablesWithIntrinsicBounds(checkSelectedIcon, null, null, null);
                        defaultServerButton.setTextColor(context.getColor(R.color.check_text));
                        defaultServerName = this.serverItem.name;
                        preferences = context.getSharedPreferences("LINKER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("defaultServerName", defaultServerName);
                        editor.apply();

                    } else {
                        isDefaultSelected = true;
                        defaultServerButton.setCompoundDrawablesWithIntrinsicBounds(checkDefaultIcon, null, null, null);
                        defaultServerButton.setTextColor(context.getColor(R.color.color_666666));

                        preferences = context.getSharedPreferences("LINKER", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("defaultServerName");
                        editor.apply();
                    }
                    break;

                case R.id.btn_next:
                    // Auto-login rows connect through serverPresenter with a ServerListBridge for
                    // this holder. Other rows open LoginActivity with the database id and finish
                    // the list screen.
                    if (((ServerItem)this.serverItem).autoLoginEnabled.equals(true)) {
                        serverPresenter.observeVm(selectedServerId, new ServerListBridge(this));
                    }
                    else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("selectedServerDBID", selectedServerId);
                        activity.startActivity(intent);
                        activity.finish();
                        activity.overridePendingTransition(0,0);
                    }
                    break;
                case R.id.btn_delete:
                    // "later" closes the dialog through DismissDialogListener; "now delete" runs
                    // ServerDeleteListener for this holder.
                    InfoDialog.showInfo(context, context.getString(R.string.delete_info), context.getString(R.string.delete_selected_server)
                            ,context.getString(R.string.later), DismissDialogListener.instance
                            ,context.getString(R.string.now_delete), new ServerDeleteListener(this), false);
                    break;
            }
        }
    }
    /**
     * Empty type used for the selectionListener field.
     */
    public interface ServerSelectListener {
    }
}
