package app.preview;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralbenia.elcloud.main.TileModeFragment;

/** Shows the observed string followed by the tile fragment's title in parentheses. */
public final class TileStatusObserver implements Observer<String> {
    public final TileModeFragment fragment;
    public final TextView textView;

    public TileStatusObserver(TileModeFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onChanged(String text) {
        textView.setText(text + "(" + fragment.title + ")");
    }
}
