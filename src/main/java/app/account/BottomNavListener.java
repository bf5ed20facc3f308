package app.account;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbenia.elcloud.MainActivity;

/**
 * Keeps the main activity for bottom navigation callbacks.
 */
public final class BottomNavListener implements BottomNavigationView.b {
    public final MainActivity activity;

    public BottomNavListener(MainActivity activity) {
        this.activity = activity;
    }
}
