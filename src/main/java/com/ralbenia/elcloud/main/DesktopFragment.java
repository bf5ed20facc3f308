/*
 * Shows the desktop page: onCreateView inflates R.layout.fragment_desktop, keeps it in rootView
 * and returns it, while onAttach and onDestroy only make the superclass calls.
 */
package com.ralbenia.elcloud.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

public class DesktopFragment extends Fragment {
    public ViewGroup rootView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MainActivity, or this cast throws ClassCastException during
        // attach.
        MainActivity mainActivity = (MainActivity)this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup incontainer, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_desktop, incontainer, false);
        SharedPreferences sf = this.getContext().getSharedPreferences("LINKER", Context.MODE_PRIVATE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
