/*
 * Rebuilds the list fragment's VM entries when the VM list changes. Both adapter lists are
 * cleared, each incoming VmInfo becomes a VmListItem appended to vmInfos in order, and the adapter
 * is redrawn. tiles stays empty, so any apps that AppListObserver added are removed.
 */
package app.preview;

import androidx.lifecycle.Observer;

import android.widget.BaseAdapter;

import app.cloud.request.GetUserInfoRequest;

import com.ralbenia.elcloud.main.ListModeFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class VmListObserver implements Observer {
    public final ListModeFragment fragment;

    public VmListObserver(ListModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ListModeFragment fragment = this.fragment;
        ArrayList arrayList = (ArrayList) obj;
        VmItemAdapter vmItemAdapter = fragment.listAdapter;
        vmItemAdapter.vmInfos.clear();
        vmItemAdapter.tiles.clear();
        Iterator it = arrayList.iterator();
        // An empty list leaves the adapter with no rows. Entries are not merged with earlier ones,
        // so the latest emission alone decides the contents.
        while (it.hasNext()) {
            GetUserInfoRequest.VmInfo vmInfo = (GetUserInfoRequest.VmInfo) it.next();
            VmItemAdapter itemAdapter = fragment.listAdapter;
            Objects.requireNonNull(itemAdapter);
            // A new item is built per VM, so the adapter holds no reference to the VmInfo objects
            // after this copy.
            VmListItem vmListItem = new VmListItem();
            vmListItem.vmId = vmInfo.vmId;
            vmListItem.vmName = vmInfo.vmName;
            vmListItem.vmStatus = vmInfo.vmStatus;
            // OS name, memory size and disk size go into the address, extra and label fields.
            // TileVmMoreClickListener passes those fields on to VmInfo.
            vmListItem.vmAddress = vmInfo.vmOSName;
            vmListItem.vmExtra = vmInfo.memorySizeMB;
            vmListItem.vmLabel = vmInfo.diskSizeMB;
            itemAdapter.vmInfos.add(vmListItem);
        }
        BaseAdapter baseAdapter = fragment.listAdapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
        // Setting the adapter again makes the list view rebuild its rows.
        fragment.listView.setAdapter(fragment.listAdapter);
    }
}
