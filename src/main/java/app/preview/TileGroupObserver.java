/*
 * Fills the tile grid with every app from the delivered groups, in group order. Both adapter lists
 * are cleared first, which puts TileAdapter in app mode. The column count is then set from the app
 * count, and the grid is refreshed before its adapter is set again.
 */
package app.preview;

import androidx.lifecycle.Observer;

import app.cloud.request.ClientInfoRequest.AppGroup;
import app.cloud.request.ClientInfoRequest.AppInfo;
import com.ralbenia.elcloud.main.TileModeFragment;

import java.util.ArrayList;

public final class TileGroupObserver implements Observer {

    public final TileModeFragment fragment;

    public TileGroupObserver(TileModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TileModeFragment fragment = this.fragment;
        ArrayList<AppGroup> groups = (ArrayList<AppGroup>) obj;

        fragment.tileAdapter.vmInfos.clear();
        fragment.tileAdapter.tiles.clear();

        ArrayList<AppInfo> tiles = new ArrayList<>();
        for (AppGroup group : groups) {
            tiles.addAll(group.appList);
        }

        // applyColumns gets the total app count; for example, groups of 3 and 4 apps give 7.
        fragment.applyColumns(tiles.size());
        fragment.tileAdapter.tiles.addAll(tiles);

        if (fragment.tileAdapter != null)
            fragment.tileAdapter.notifyDataSetChanged();

        fragment.gridView.setAdapter(fragment.tileAdapter);
    }
}
