/*
 * Updates one grid tile's status text from each observed string. TileAdapter attaches it to tiles
 * whose status is "4".
 */
package app.preview;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralbenia.elcloud.as.data.R;

public final class PowerStateObserver implements Observer {

    public final TextView statusView;

    public PowerStateObserver(TextView statusView) {
        this.statusView = statusView;
    }

    @Override
    public final void onChanged(Object obj) {
        TextView statusView = this.statusView;
        String state = (String) obj;
        // Null and any value other than "1" or "2" show VD_RESTART; for example, "0" shows
        // VD_RESTART and "2" shows VD_TURNING_OFF.
        if (state != null && (state.equals("1")
                || state.equals("2")))
            statusView.setText(R.string.VD_TURNING_OFF);
        else
            statusView.setText(R.string.VD_RESTART);
    }
}
