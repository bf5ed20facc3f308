/*
 * Handles each change to one VM's stored settings. It registers the VM in the main activity's maps
 * and passes the VM's control type and resolution to the manager. If nothing is stored yet, it
 * builds a bean with the VM's id and name and queues an insert on the repository's executor. It
 * then carries on with that in-memory bean without waiting for the insert.
 */
package app.account;

import androidx.lifecycle.Observer;

import f.d.a.connection.VdInfoInsertTask;
import f.d.a.connection.ConnectionRepository;
import app.connection.model.VdInfoBean;
import app.log.ElringType;
import app.cloud.request.GetUserInfoRequest;
import com.ralbenia.elcloud.MainActivity;

public class VmInfoObserver implements Observer<VdInfoBean> {
    public final MainActivity activity;
    public final GetUserInfoRequest.VmInfo vmInfo;

    public VmInfoObserver(MainActivity activity, GetUserInfoRequest.VmInfo vmInfo) {
        this.activity = activity;
        this.vmInfo = vmInfo;
    }

    @Override
    public void onChanged(VdInfoBean vdInfoBean) {
        VdInfoBean local = vdInfoBean;

        if (local == null) {
            // no stored settings for this VM yet: create them and insert in the background
            local = new VdInfoBean();
            local.vmId = vmInfo.vmId;
            local.vmName = vmInfo.vmName;
            ConnectionRepository repository = activity.serverViewModel.repository;
            // The insert runs on the executor, so the steps below can run before it completes.
            ConnectionRepository.executor.submit(new VdInfoInsertTask(repository, local));
        }

        // Both maps are keyed by vmId, so each change overwrites the previous entries for this VM.
        activity.vmStatusMap.put(vmInfo.vmId, local);
        activity.vmRequestMap.put(vmInfo.vmId, vmInfo.assignType);
        activity.manager.setElringType(
                activity.accountInfo.host,
                vmInfo.vmId,
                local.getControlType(),
                ElringType.ELRING_NEWER);
        // Unboxed to int, so getResolutionType must not return null.
        int resolutionType = local.getResolutionType();
        if (local.inputWidth == null) {
            // Replacing a null with 0 avoids an exception when the value is unboxed; the same is
            // done for height.
            local.inputWidth = 0;
        }
        int inputWidth = local.inputWidth;
        if (local.inputHeight == null) {
            local.inputHeight = 0;
        }
        activity.manager.updateVmSettings(
                activity.accountInfo.host,
                vmInfo.vmId,
                resolutionType,
                inputWidth,
                local.inputHeight);
    }
}
