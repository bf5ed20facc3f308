/*
 * Sets the slide fragment's VM status label from each observed string, using the same mapping as
 * PowerStateObserver.
 */
package app.preview;

import androidx.lifecycle.Observer;

import com.ralbenia.elcloud.as.data.R;
import com.ralbenia.elcloud.main.SlideModeFragment;

public final class VmStatusObserver implements Observer {

    public final SlideModeFragment fragment;

    public VmStatusObserver(SlideModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SlideModeFragment fragment = this.fragment;
        String state = (String) obj;
        // Null and every value except "1" or "2" give VD_RESTART; for example, "4" shows
        // VD_RESTART while "1" shows VD_TURNING_OFF.
        if (state != null && (state.equals("1") || state.equals("2")))
            fragment.vmStatusView.setText(R.string.VD_TURNING_OFF);
        else
            fragment.vmStatusView.setText(R.string.VD_RESTART);
    }
}
