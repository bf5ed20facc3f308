/*
 * Sets the text view to the new value followed by the fragment's title in brackets: "abc" with
 * title "X" gives "abc(X)". String concatenation prints a null value as the word null.
 */
package app.preview;

import androidx.lifecycle.Observer;

import android.widget.TextView;

import com.ralbenia.elcloud.main.ListModeFragment;

import java.util.Objects;

public final class TitleTextObserver implements Observer {
    public final ListModeFragment fragment;
    public final TextView textView;

    public TitleTextObserver(ListModeFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public final void onChanged(Object obj) {
        ListModeFragment fragment = this.fragment;
        TextView textView = this.textView;
        String text = (String) obj;
        Objects.requireNonNull(fragment);
        textView.setText(text + "(" + fragment.title + ")");
    }
}
