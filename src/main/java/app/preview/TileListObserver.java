/*
 * Fills the tile grid with VMs by converting each delivered VmInfo into a VmListItem. Clearing
 * both adapter lists first leaves only VMs, which puts TileAdapter in VM mode. An empty delivery
 * leaves both lists, and so the grid, empty.
 */
package app.preview;

import androidx.lifecycle.Observer;

import app.cloud.request.GetUserInfoRequest.VmInfo;
import com.ralbenia.elcloud.main.TileModeFragment;

import java.util.ArrayList;

public final class TileListObserver implements Observer {

    public final TileModeFragment fragment;

    public TileListObserver(TileModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TileModeFragment fragment = this.fragment;
        ArrayList<VmInfo> tiles = (ArrayList<VmInfo>) obj;

        fragment.tileAdapter.vmInfos.clear();
        fragment.tileAdapter.tiles.clear();

        // The column count comes from the delivered VM count, set before the items are added; for
        // example, 4 VMs pass 4.
        fragment.applyColumns(tiles.size());

        for (int i = 0; i < tiles.size(); i++) {
            VmListItem item = new VmListItem();
            item.vmId = tiles.get(i).vmId;
            item.vmName = tiles.get(i).vmName;
            item.vmStatus = tiles.get(i).vmStatus;
            // OS name, memory size and disk size land in vmAddress, vmExtra and vmLabel, which are
            // the third, fifth and sixth VmInfo constructor arguments when a menu is opened.
            item.vmAddress = tiles.get(i).vmOSName;
            item.vmExtra = tiles.get(i).memorySizeMB;
            item.vmLabel = tiles.get(i).diskSizeMB;
            fragment.tileAdapter.vmInfos.add(item);
        }

        if (fragment.tileAdapter != null)
            fragment.tileAdapter.notifyDataSetChanged();

        fragment.gridView.setAdapter(fragment.tileAdapter);
    }
}
