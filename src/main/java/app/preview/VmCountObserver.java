/*
 * Shows the observed count string next to the fragment's title in userInfoView, rebuilding the
 * text on each change.
 */
package app.preview;

import androidx.lifecycle.Observer;

import app.common.text.format.TextBuilder;
import com.ralbenia.elcloud.main.SlideModeFragment;

public final class VmCountObserver implements Observer {

    public final SlideModeFragment fragment;

    public VmCountObserver(SlideModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SlideModeFragment fragment = this.fragment;
        String count = (String) obj;
        // The parts are joined as count, "(", title, ")", so a count of "5" with the title "VMs"
        // reads "5(VMs)".
        fragment.userInfoView.setText(TextBuilder
                .concat(count, "(")
                .append(fragment.title)
                .append(")")
                .toString()
        );
    }
}
