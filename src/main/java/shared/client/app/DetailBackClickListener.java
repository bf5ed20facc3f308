/*
 * Sends a tap on the detail screen's back arrow through the activity's own back handling, so it
 * acts the same as the system back key.
 */
package shared.client.app;

import android.view.View;

import com.ralbenia.elcloud.DetailViewActivity;

/** The detail screen's back arrow. */
public final class DetailBackClickListener implements View.OnClickListener {
    public final DetailViewActivity activity;

    public DetailBackClickListener(DetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
