/*
 * Sets the text view's label from a status string: "1" or "2" selects the VD_TURNING_OFF string,
 * and null or any other value selects VD_RESTART.
 */
package app.preview;

import androidx.lifecycle.Observer;

import android.widget.TextView;

import com.ralbenia.elcloud.as.data.R;

public final class StatusTextObserver implements Observer {
    public final TextView textView;

    public StatusTextObserver(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void onChanged(Object obj) {
        TextView textView = this.textView;
        String status = (String) obj;
        // The null case is handled separately so that equals is never called on null.
        if (status != null) {
            if (status.equals("1") || status.equals("2")) {
                textView.setText(R.string.VD_TURNING_OFF);
            } else {
                textView.setText(R.string.VD_RESTART);
            }
        } else {
            textView.setText(R.string.VD_RESTART);
        }
    }
}
