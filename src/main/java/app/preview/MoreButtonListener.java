/*
 * Opens the app menu for one list row, anchored on that row's card layout, from the AppInfo bound
 * to the row.
 */
package app.preview;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.cloud.request.ClientInfoRequest.AppInfo;
import app.ui.dialog.MoreMenuPopup;

public final class MoreButtonListener implements View.OnClickListener {

    public final VmItemAdapter adapter;
    public final AppInfo tile;
    public final ConstraintLayout layout;

    public MoreButtonListener(VmItemAdapter adapter, AppInfo tile, ConstraintLayout layout) {
        this.adapter = adapter;
        this.tile = tile;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        MoreMenuPopup menu = new MoreMenuPopup(this.adapter.context);

        // The menu takes a ModeItem, so the tile's code, name and group name are copied into one,
        // in that order.
        ModeItem item = new ModeItem(
                this.tile.code,
                this.tile.name,
                this.tile.groupName);

        // Passes false where SlideMoreClickListener passes true, so the same popup serves list
        // rows and slide pages.
        menu.showAppMenu(this.adapter.context, this.layout, item, false);
    }
}
