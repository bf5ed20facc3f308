/*
 * Opens the session's side drawer from a click. The side-menu button is hidden first, then
 * openDrawer is called with gravity 3, Gravity.LEFT, with animation on, so the button does not
 * show over the open drawer.
 */
package app.session.listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ralbenia.rdplib.screen.SessionActivity;

public final class OpenDrawerListener implements View.OnClickListener {
    public final SessionActivity activity;

    public OpenDrawerListener(SessionActivity sessionActivity) {
        this.activity = sessionActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SessionActivity sessionActivity = this.activity;
        sessionActivity.sideMenuButton.setVisibility(View.GONE);
        DrawerLayout drawerLayout = sessionActivity.drawerLayout;
        drawerLayout.openDrawer(3, true);
    }
}
