/*
 * Observes a stored ConnectionBean and copies it into the edit screen's fields and selection
 * state, so editing starts from the saved values. The bean is also kept as serverInfo. The SSL and
 * AGS flags are each written twice, as the current choice and the selected copy, before their
 * check views are repainted.
 */
package app.client.core;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import com.ralbenia.elcloud.ServerEditActivity;
import com.ralbenia.elcloud.as.data.R;

/**
 * Fills the edit screen from the stored server row: name, description, address and port, and the
 * type, SSL and AGS choices (with the screen's own check icons, which save compares against).
 */
public final class ServerEditObserver implements Observer<ConnectionBean> {
    public final ServerEditActivity activity;

    public ServerEditObserver(ServerEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ConnectionBean bean) {
        ServerEditActivity a = this.activity;
        // A null row leaves both the screen and serverInfo unchanged.
        if (bean == null) return;
        a.serverInfo = bean;
        a.serverNameEdit.setText(bean.password);
        a.serverDescriptionEdit.setText(bean.path);
        a.serverIpEdit.setText(bean.name);
        // The port box shows getQuality() as decimal text; for example, 3389 becomes "3389".
        a.serverPortEdit.setText(String.valueOf(bean.getQuality()));
        a.serverType = bean.controlType;
        // Any controlType other than 1 selects the enterprise view, so the two type views always
        // show opposite states.
        boolean desktop = bean.controlType == 1;
        a.personTypeView.setCompoundDrawablesWithIntrinsicBounds(desktop ? a.checkSelectedIcon : a.checkDefaultIcon, null, null, null);
        a.personTypeView.setTextColor(a.getColor(desktop ? R.color.check_text : R.color.text_999999));
        a.enterpriseTypeView.setCompoundDrawablesWithIntrinsicBounds(desktop ? a.checkDefaultIcon : a.checkSelectedIcon, null, null, null);
        a.enterpriseTypeView.setTextColor(a.getColor(desktop ? R.color.text_999999 : R.color.check_text));
        // A null audioEnabled counts as false, because Boolean.TRUE.equals accepts null;
        // videoEnabled below is read the same way for AGS.
        a.sslSelected = a.useSsl = Boolean.TRUE.equals(bean.audioEnabled);
        a.sslToggleView.setCompoundDrawablesWithIntrinsicBounds(a.useSsl ? a.checkSelectedIcon : a.checkDefaultIcon, null, null, null);
        a.sslToggleView.setTextColor(a.getColor(a.useSsl ? R.color.check_text : R.color.text_999999));
        a.agsSelected = a.useAgs = Boolean.TRUE.equals(bean.videoEnabled);
        a.usedAgsView.setCompoundDrawablesWithIntrinsicBounds(a.useAgs ? a.checkSelectedIcon : a.checkDefaultIcon, null, null, null);
        a.usedAgsView.setTextColor(a.getColor(a.useAgs ? R.color.check_text : R.color.text_999999));
    }
}
