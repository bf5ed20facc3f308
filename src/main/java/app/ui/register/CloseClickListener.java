package app.ui.register;

import android.view.View;

import com.ralbenia.elcloud.register.DescriptionActivity;

/** The back arrow of the description step: closes this step only. */
public final class CloseClickListener implements View.OnClickListener {
    public final DescriptionActivity activity;

    public CloseClickListener(DescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
