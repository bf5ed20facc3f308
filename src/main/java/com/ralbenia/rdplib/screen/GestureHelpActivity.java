/*
 * Shows the gesture help screen by putting one GestureHelpFragment into the activity's content
 * view.
 */
package com.ralbenia.rdplib.screen;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralbenia.elcloud.GestureHelpFragment;

/** The gesture help, opened from the session's tab bar. */
public class GestureHelpActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment already added, so adding only
        // on a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GestureHelpFragment()).commit();
        }
    }
}
