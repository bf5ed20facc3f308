/*
 * Closes any open progress dialog on the main activity and then selects the tab_myVD item in the
 * bottom navigation.
 */
package app.account;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

public class ShowMyVmTabRunnable implements Runnable {
    public final MainActivity activity;

    public ShowMyVmTabRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            // Set to null so that other code sees no dialog open.
            activity.progressDialog = null;
        }
        activity.bottomNavigation.setSelectedItemId(R.id.tab_myVD);
    }
}
