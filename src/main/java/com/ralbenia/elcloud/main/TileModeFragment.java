/*
 * Shows entries in a GridView fed from the shared MainViewModel: mode 1 follows tileList with a
 * header from title, while other modes follow groups and show the constructor's title.
 * applyColumns lets callers adjust the column count and grid width, but only on tablets, where
 * tileLayout is found.
 */
package com.ralbenia.elcloud.main;

import androidx.constraintlayout.widget.ConstraintSet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.as.data.R;

import app.preview.MainViewModel;
import app.preview.TileAdapter;
import app.preview.TileGroupObserver;
import app.preview.TileListObserver;
import app.preview.TileStatusObserver;

public class TileModeFragment extends Fragment {
    public ViewGroup rootView;
    public GridView gridView;
    public TileAdapter tileAdapter;

    public MainViewModel viewModel;

    public String title;
    public int mode;
    public ConstraintLayout tileLayout;

    public TileModeFragment() { }

    public TileModeFragment(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup incontainer, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tile_mode, incontainer, false);
        gridView = rootView.findViewById(R.id.tileMode);
        TextView userInfo = rootView.findViewById(R.id.userInfo);

        // tileLayout is looked up only on tablets; elsewhere it stays null and applyColumns
        // returns at once.
        if(this.getResources().getBoolean(R.bool.isTablet)) {
            tileLayout = rootView.findViewById(R.id.tileMode_layout);
        }
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        tileAdapter = new TileAdapter(rootView.getContext(), viewModel);

        // Observers use the view lifecycle owner so they are dropped with the view and not
        // duplicated on recreation.
        if(mode == 1) {
            viewModel.tileList.observe(getViewLifecycleOwner(), new TileListObserver(this));
            viewModel.title.observe(getViewLifecycleOwner(), new TileStatusObserver(this, userInfo));
        } else {
            viewModel.groups.observe(getViewLifecycleOwner(), new TileGroupObserver(this));
            userInfo.setText(title);
        }

        return rootView;
    }

    /**
     * For 1 to 3 columns it sets the count and a percent width from orientation: 3 gives 0.7, 2
     * gives 0.8 portrait or 0.5 landscape, 1 gives 0.5 or 0.25. 4 sets only the count, and 5, 0 or
     * a negative value reapply the cloned constraints unchanged. Above 5 the column count is left
     * alone and the grid's layout height is set to 0.
     */
    public final void applyColumns(int columns) {
        if(tileLayout == null) return;
        // Guards the requireActivity() calls below, which throw when the fragment is not attached.
        if(!this.isAdded()) return;

        if (columns <= 5) {
            ConstraintSet set = new ConstraintSet();
            set.clone(tileLayout);


            int width = requireActivity().getWindow().getDecorView().getWidth();
            int height = requireActivity().getWindow().getDecorView().getHeight();
            // Before the decor view is laid out both sizes are 0, so isPortrait is false and the
            // landscape widths are chosen.
            boolean isPortrait = height > width ? true : false;

            if (columns == 4) {
                gridView.setNumColumns(4);
            }
            if (columns == 3) {
                gridView.setNumColumns(3);
                set.constrainPercentWidth(R.id.tileMode, 0.7f);
            }
            if (columns == 2) {
                gridView.setNumColumns(2);
                set.constrainPercentWidth(R.id.tileMode, isPortrait ? 0.8f : 0.5f);
            }
            if (columns == 1) {
                gridView.setNumColumns(1);
                set.constrainPercentWidth(R.id.tileMode, isPortrait ? 0.5f : 0.25f);
            }

            // Writes the cloned set, with any new percent width, back to tileLayout.
            set.applyTo(tileLayout);
        }
        else {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = 0;
            gridView.setLayoutParams(params);
            // Setting the params again and requesting layout makes the height change take effect.
            gridView.requestLayout();
        }
    }
}
