/*
 * Fragment that shows the gesture help layout and keeps the inflated root in rootView.
 */
package com.ralbenia.elcloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class GestureHelpFragment extends Fragment {
    public ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //rootView 구성
        rootView = (ViewGroup) inflater.inflate(
                com.ralbenia.elcloud.as.data.R.layout.fragment_gesture_help, container, false);
        // The view is inflated with attachToRoot false, so it is not added to the container here;
        // the fragment machinery attaches the returned view.
        return rootView;

    }
}
