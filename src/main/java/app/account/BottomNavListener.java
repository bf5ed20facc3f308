/*
 * Forwards every bottom-navigation selection to MainActivity.onTabSelected and returns true, so
 * the navigation view shows the tapped item as selected.
 */
package app.account;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbenia.elcloud.MainActivity;

public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public BottomNavListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.onTabSelected(item);
        return true;
    }
}
