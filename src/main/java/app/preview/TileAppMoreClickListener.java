/*
 * On a tap, opens the more-options popup for one app tile, anchored on the tile's layout. The app
 * is repackaged as a ModeItem that carries its code as type, its name, and its group name as
 * value. A fresh popup is built on each click.
 */
package app.preview;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.dialog.MoreMenuPopup;
import app.cloud.request.ClientInfoRequest;

public final class TileAppMoreClickListener implements View.OnClickListener {
    public final TileAdapter activity;
    public final ClientInfoRequest.AppInfo item;
    public final ConstraintLayout layout;

    public TileAppMoreClickListener(TileAdapter adapter, ClientInfoRequest.AppInfo appInfo, ConstraintLayout constraintLayout) {
        this.activity = adapter;
        this.item = appInfo;
        this.layout = constraintLayout;
    }

    @Override
    public final void onClick(View view) {
        TileAdapter adapter = this.activity;
        ClientInfoRequest.AppInfo appInfo = this.item;
        ConstraintLayout constraintLayout = this.layout;
        MoreMenuPopup moreMenuPopup = new MoreMenuPopup(adapter.context);
        // The code is boxed into a non-null type, which ModeItem.writeToParcel needs when it
        // unboxes it.
        ModeItem modeItem = new ModeItem(Integer.valueOf(appInfo.code), appInfo.name, appInfo.groupName);
        moreMenuPopup.showAppMenu(adapter.context, constraintLayout, modeItem, false);
    }
}
