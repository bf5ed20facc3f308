/*
 * Shows a list page fed from the activity-scoped MainViewModel, with mode choosing the source. In
 * mode 1 the list follows tileList and the header follows title; any other mode follows groups and
 * shows the fixed title given to the constructor. Each observer is handed this fragment.
 */
package com.ralbenia.elcloud.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.as.data.R;

import app.preview.VmListObserver;
import app.preview.MainViewModel;
import app.preview.TitleTextObserver;
import app.preview.AppListObserver;
import app.preview.VmItemAdapter;

public class ListModeFragment extends Fragment {

    public ViewGroup rootView;
    public ListView listView;
    public VmItemAdapter listAdapter;

    public MainViewModel viewModel;

    public String title;
    public int mode;

    /**
     * With this constructor title stays null and mode 0, so the page follows groups and the header
     * shows no text.
     */
    public ListModeFragment() { }
    public ListModeFragment(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup incontainer, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_mode, incontainer, false);
        listView = rootView.findViewById(R.id.listMode);
        TextView userInfo = rootView.findViewById(R.id.userInfo);

        // Scoping to requireActivity() gives every fragment of the activity one shared
        // MainViewModel; it throws IllegalStateException when the fragment is not attached.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        listAdapter = new VmItemAdapter(rootView.getContext(), viewModel);

        if(mode == 1) {
            // Tied to the view lifecycle, so these observers are dropped when the view is
            // destroyed and a recreated view does not stack duplicates.
            viewModel.tileList.observe(getViewLifecycleOwner(), new VmListObserver(this));
            viewModel.title.observe(getViewLifecycleOwner(), new TitleTextObserver(this, userInfo));
        } else {
            viewModel.groups.observe(getViewLifecycleOwner(), new AppListObserver(this));
            userInfo.setText(title);
        }

        return rootView;
    }
}
