/*
 * Shows the account screen. It loads the connection for userId from ConnectionViewModel, fills the
 * user and password views, and wires the buttons and focus listeners for changing the password,
 * logging out, cancelling and going back. The password shown comes from the constructor when the
 * connection's controlType is DEFAULT_TYPE; otherwise it comes from MainViewModel.title, which is
 * shared at activity scope. A global-layout listener on the activity's decor view is added in
 * onCreateView. It is removed in onDestroyView, which also dismisses any progress dialog still
 * open.
 */
package com.ralbenia.elcloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralbenia.elcloud.as.data.R;

import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.ViewModelProvider;

import app.log.ReleaseLogger;
import app.account.BackPressClickListener;
import app.account.ChangePasswordClickListener;
import app.core.main.ChangePwButtonListener;
import app.core.main.ConfirmPasswordFocusListener;
import app.account.HidePasswordLayoutListener;
import app.account.KeyboardVisibilityListener;
import app.account.LogoutButtonListener;
import app.core.main.NewPasswordFocusListener;
import app.core.main.PasswordObserver;
import app.connection.model.ConnectionBean;
import app.connection.viewmodel.ConnectionViewModel;
import app.preview.MainViewModel;

public class UserInfoFragment extends Fragment {
    /**
     * The controlType value for which the password passed to the constructor is shown directly
     * instead of being observed.
     */
    public static final int DEFAULT_TYPE = 0;

    public ViewGroup rootView;
    public Long userId;
    public String password;
    public AppCompatDialog progressDialog;
    public BottomNavigationView bottomNavigation;
    public ConnectionBean userInfo;
    public ScrollView scrollView;
    public ConnectionViewModel viewModel;
    public KeyboardVisibilityListener keyboardListener;

    /**
     * Used when the framework recreates the fragment; userId and password then stay null.
     */
    public UserInfoFragment() { }

    public UserInfoFragment(Long userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    /**
     * Runs for each connection the LiveData emits, so it can run several times for one view; each
     * run keeps the latest connection in userInfo.
     */
    private void bindUserInfo(TextView nameView, TextView passwordView, final MainViewModel model, ConnectionBean connection) {
        this.userInfo = connection;

        // The user name is written only when both host and user are non-null; otherwise the view
        // keeps its earlier text.
        if (this.userInfo.host != null && this.userInfo.user != null) {
            nameView.setText(this.userInfo.user);
        }

        if (this.userInfo.controlType == DEFAULT_TYPE) {
            passwordView.setText(password);
        }
        else {
            // getViewLifecycleOwner is used only while the fragment is attached to an activity;
            // otherwise the password view is left unbound and only a log line is written.
            if ((getActivity() != null) && isAdded()) {
                // One password observer: the one a previous emission attached goes first.
                model.title.removeObservers(getViewLifecycleOwner());
                model.title.observe(getViewLifecycleOwner(),
                        new PasswordObserver(this, passwordView));
            }
            else {
                ReleaseLogger.logError("isAdded() = " + isAdded());
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_user_info, container, false);

        View activityRootView = requireActivity().getWindow().getDecorView();
        keyboardListener = new KeyboardVisibilityListener(this, activityRootView);
        // The decor view outlives this fragment's view, so this listener has to be removed in
        // onDestroyView or it keeps receiving layout passes.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        scrollView = rootView.findViewById(R.id.scrollView);

        TextView userIdTextView    = rootView.findViewById(R.id.userInfo);
        TextView userPwTextView    = rootView.findViewById(R.id.userPw);

        Button cancelBtn = rootView.findViewById(R.id.cancelBtn);
        Button changeBtn = rootView.findViewById(R.id.changeBtn);

        Button changePw = rootView.findViewById(R.id.change_pw);
        TextView nowPw = rootView.findViewById(R.id.now_pw);
        TextView newPw = rootView.findViewById(R.id.new_pw);
        TextView confirmNewPw = rootView.findViewById(R.id.confirm_new_pw);
        TextView logOut = rootView.findViewById(R.id.logOut);

        ImageButton backBtn = rootView.findViewById(R.id.btn_back);
        TextView versionCode = rootView.findViewById(R.id.version_code);
        versionCode.setText(getString(R.string.version) + ' ' + "4.2.2.4");

        // This view model uses the activity as owner, while ConnectionViewModel below uses this fragment,
        // so the two are scoped differently.
        final MainViewModel model = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        newPw.setOnFocusChangeListener(new NewPasswordFocusListener(this, confirmNewPw, newPw));
        confirmNewPw.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this, logOut));

        this.viewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);
        // Observed with the view lifecycle, so the observation ends when the view is destroyed,
        // and each new view starts a fresh one.
        this.viewModel.getConnection(this.userId).observe(getViewLifecycleOwner(), connection -> bindUserInfo(userPwTextView, userIdTextView, model, connection));

        changePw.setOnClickListener(new ChangePwButtonListener(this));

        logOut.setOnClickListener(new LogoutButtonListener(this));

        cancelBtn.setOnClickListener(new HidePasswordLayoutListener(this));

        changeBtn.setOnClickListener(new ChangePasswordClickListener(this, newPw, nowPw, confirmNewPw));

        backBtn.setOnClickListener(new BackPressClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal goes through the listener's own rootView field, which must be the same decor
        // view it was added to in onCreateView.
        keyboardListener.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // A progress dialog that is still showing is dismissed here so it does not outlive the
        // view.
        AppCompatDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
