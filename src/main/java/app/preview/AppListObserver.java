/*
 * Refreshes the list fragment's adapter when the app-group list changes. Both adapter lists are
 * cleared, the apps of every group are flattened in order into tiles, and the adapter is told to
 * redraw. vmInfos is left empty, so this observer and VmListObserver each remove what the other
 * filled.
 */
package app.preview;

import androidx.lifecycle.Observer;

import android.widget.BaseAdapter;

import app.cloud.request.ClientInfoRequest;

import com.ralbenia.elcloud.main.ListModeFragment;

import java.util.ArrayList;

public final class AppListObserver implements Observer {
    public final ListModeFragment fragment;

    public AppListObserver(ListModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ListModeFragment fragment = this.fragment;
        ArrayList arrayList = (ArrayList) obj;
        VmItemAdapter vmItemAdapter = fragment.listAdapter;
        vmItemAdapter.vmInfos.clear();
        vmItemAdapter.tiles.clear();
        ArrayList allApps = new ArrayList();
        // Groups are concatenated in list order: an app listed in two groups appears twice, and an
        // empty group adds nothing.
        for (ClientInfoRequest.AppGroup appGroup : (ArrayList<ClientInfoRequest.AppGroup>) arrayList) {
            allApps.addAll(appGroup.appList);
        }
        fragment.listAdapter.tiles.addAll(allApps);
        BaseAdapter baseAdapter = fragment.listAdapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
        // Setting the adapter again makes the list view rebuild its rows from the new data.
        fragment.listView.setAdapter(fragment.listAdapter);
    }
}
