/*
 * Fills the detail screen's text views each time the observed server row arrives. The server
 * fields come from the row, whose fields are named after storage columns rather than their
 * meaning. The VM or app part comes from the activity's intent extras, which are read again on
 * every change. The two extras are also kept on the activity's detailLoader and detailBinding
 * fields for other code to use. A VM extra wins over an app extra, and with neither only the
 * server fields are set.
 */
package shared.client.app;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.connection.model.ConnectionBean;
import app.preview.ModeItem;
import app.preview.VmInfo;
import com.ralbenia.elcloud.DetailViewActivity;
import com.ralbenia.elcloud.as.data.R;

/**
 * Fills the detail screen: the server from its stored row, and the VM ("vdInfoDetail") or the
 * app ("appInfoDetail") the more-menu opened it for.
 */
public final class DetailInfoObserver implements Observer<ConnectionBean> {
    public final DetailViewActivity activity;
    public final TextView serverType, titleName, vmName, vmOsName, vmStatus, memorySize, diskSize, appName, groupName;
    public final TextView serverName, serverIp, serverPort, usedSSL, usedAGS;

    public DetailInfoObserver(DetailViewActivity activity, TextView serverType, TextView titleName, TextView vmName,
                              TextView vmOsName, TextView vmStatus, TextView memorySize, TextView diskSize,
                              TextView appName, TextView groupName, TextView serverName, TextView serverIp,
                              TextView serverPort, TextView usedSSL, TextView usedAGS) {
        this.activity = activity;
        this.serverType = serverType;
        this.titleName = titleName;
        this.vmName = vmName;
        this.vmOsName = vmOsName;
        this.vmStatus = vmStatus;
        this.memorySize = memorySize;
        this.diskSize = diskSize;
        this.appName = appName;
        this.groupName = groupName;
        this.serverName = serverName;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.usedSSL = usedSSL;
        this.usedAGS = usedAGS;
    }

    @Override
    public void onChanged(ConnectionBean server) {
        // A null value, as when no row matches, leaves every view as it was.
        if (server == null) return;
        // field names follow the columns they are stored in (see ConnectionDaoImpl)
        serverType.setText(server.controlType == 1 ? R.string.dstation : R.string.astation);
        serverName.setText(server.password);
        serverIp.setText(server.name);
        serverPort.setText(String.valueOf(server.getQuality()));
        // Boolean.TRUE.equals makes a null flag read as "no" instead of failing on unboxing; the
        // same holds for AGS below.
        usedSSL.setText(Boolean.TRUE.equals(server.audioEnabled) ? R.string.yes : R.string.no);
        usedAGS.setText(Boolean.TRUE.equals(server.videoEnabled) ? R.string.yes : R.string.no);
        VmInfo vm = activity.getIntent().getParcelableExtra("vdInfoDetail");
        ModeItem app = activity.getIntent().getParcelableExtra("appInfoDetail");
        activity.detailLoader = vm;
        activity.detailBinding = app;
        // When both extras are present, only the VM fields are filled and the app views stay as
        // they were.
        if (vm != null) {
            titleName.setText(vm.vmName);
            vmName.setText(vm.vmName);
            vmOsName.setText(vm.osName);
            // The status string "0" shows the on label; "1", null or any other string shows off.
            vmStatus.setText("0".equals(vm.vmStatus) ? R.string.VD_ON : R.string.VD_OFF);
            // The sizes are shown as stored with a unit appended, so a value of 2048 reads "2048
            // MB".
            memorySize.setText(vm.memorySizeMB + " MB");
            diskSize.setText(vm.diskSizeMB + " MB");
        } else if (app != null) {
            titleName.setText(app.name);
            appName.setText(app.name);
            groupName.setText(app.value);
        }
    }
}
