package app.ui.register;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.EmptyServerActivity;
import com.ralbenia.elcloud.ServerSelectActivity;
import com.ralbenia.elcloud.register.ServerTypeActivity;

import java.util.List;

/** Leaving the register wizard: back to the server list, or to the empty screen when there is none. */
public final class ServerTypeListObserver implements Observer<List<ConnectionBean>> {
    public final ServerTypeActivity activity;

    public ServerTypeListObserver(ServerTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<ConnectionBean> servers) {
        Class<?> next = servers == null || servers.isEmpty() ? EmptyServerActivity.class : ServerSelectActivity.class;
        activity.startActivity(new Intent(activity.getApplicationContext(), next));
        activity.overridePendingTransition(0, 0);
    }
}
