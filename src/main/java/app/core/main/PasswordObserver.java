package app.core.main;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralbenia.elcloud.UserInfoFragment;

/** Shows the user name the broker returned (MainViewModel.title) in the user info screen. */
public final class PasswordObserver implements Observer<String> {
    public final UserInfoFragment fragment;
    public final TextView textView;

    public PasswordObserver(UserInfoFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onChanged(String text) {
        textView.setText(text);
    }
}
