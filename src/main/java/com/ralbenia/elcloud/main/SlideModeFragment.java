/*
 * Shows a pager of either VMs (mode 1) or app entries (mode 0) above a detail panel that follows
 * the selected page. onCreateView finds the text views, registers a page-change listener, then
 * subscribes observers, each given this fragment, to the shared MainViewModel. Selecting a page
 * records position and, in mode 1, hands the matching vmList entry to bindVm; in mode 0 it copies
 * the storageList entry's name and group name. The matching list must hold an entry at every
 * selectable index, or get throws IndexOutOfBoundsException.
 */
package com.ralbenia.elcloud.main;

import androidx.viewpager.widget.ViewPager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.as.data.R;

import app.preview.GroupListObserver;
import app.preview.MainViewModel;
import app.preview.PageCountObserver;
import app.preview.SlidePagerAdapter;
import app.preview.VmCountObserver;
import app.preview.VmInfosObserver;
import app.preview.VmStatusObserver;
import app.log.ReleaseLogger;
import app.cloud.request.ClientInfoRequest;
import app.cloud.request.GetUserInfoRequest;

import java.util.ArrayList;

public class SlideModeFragment extends Fragment  {
    public ViewGroup rootView;
    public SlideViewPager viewPager;
    public SlidePagerAdapter pagerAdapter;
    public ArrayList<GetUserInfoRequest.VmInfo> vmList;
    public ArrayList<ClientInfoRequest.AppGroup> itemList;
    public ArrayList<ClientInfoRequest.AppInfo> storageList;
    public TextView userInfoView, vmNameView, vmOsNameView, vmStatusView, memorySizeView, diskSizeView, appNameView, groupNameView;
    public MainViewModel viewModel;

    /**
     * Index of the last page reported by onPageSelected; it stays 0 until a selection event
     * arrives.
     */
    public int position = 0;
    public String title;
    public int mode;

    public SlideModeFragment() { }
    public SlideModeFragment(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup incontainer, Bundle savedInstanceState) {
        ReleaseLogger.logInfo("");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_slide_mode, incontainer, false);
        userInfoView = rootView.findViewById(R.id.userInfo);

        vmNameView = rootView.findViewById(R.id.vmName);
        vmOsNameView = rootView.findViewById(R.id.vmOsName);
        vmStatusView = rootView.findViewById(R.id.vmStatus);
        memorySizeView = rootView.findViewById(R.id.memorySize);
        diskSizeView = rootView.findViewById(R.id.diskSize);

        appNameView = rootView.findViewById(R.id.app_name);
        groupNameView = rootView.findViewById(R.id.groupName);

        viewPager = rootView.findViewById(R.id.c_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int position) {
                // Qualified with SlideModeFragment.this because the parameter shadows the field.
                SlideModeFragment.this.position = position;
                // For a mode other than 0 or 1 only position is updated and the panel is left as
                // it is.
                if(mode == 1) {
                    GetUserInfoRequest.VmInfo vmInfo = vmList.get(position);

                    bindVm(vmInfo);

                } else if(mode == 0) {
                    ClientInfoRequest.AppInfo item = storageList.get(position);
                    appNameView.setText(item.name);
                    groupNameView.setText(item.groupName);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Any non-zero mode takes the VM branch here, which shows dstationLayout and hides
        // astationLayout; mode 0 keeps both as inflated.
        if(mode == 0) {
            viewModel.groups.observe(getViewLifecycleOwner(), new GroupListObserver(this));
            viewModel.selectedIndex.observe(getViewLifecycleOwner(), new PageCountObserver(this));
            userInfoView.setText(title);
        } else {
            viewModel.tileList.observe(getViewLifecycleOwner(), new VmInfosObserver(this));
            rootView.findViewById(R.id.dstationLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.astationLayout).setVisibility(View.GONE);
            viewModel.title.observe(getViewLifecycleOwner(), new VmCountObserver(this));
        }

        return rootView;
    }
    /**
     * Fills the VM panel. Status 0 shows VD_ON, 1 and 2 VD_OFF, 3 VD_PAUSED, and 4 lets statusText
     * drive the label; any other value, or a status that fails to parse, leaves the previous
     * label. Sizes divide by 1000: memorySizeMB "8192" gives 8 and shows "8GB", "512" gives 0 and
     * shows "512MB", and "0" or a negative value shows "N/A". A non-numeric size string throws
     * NumberFormatException out of this method, since only the status parse is caught.
     */
    public final void bindVm(GetUserInfoRequest.VmInfo vmInfo) {
        vmNameView.setText(vmInfo.vmName); // VM name
        // The previous page's status observer goes, so only this VM's status drives the label.
        viewModel.statusText.removeObservers(getViewLifecycleOwner());

        // VM status
        try {
            int vmStatus = Integer.parseInt(vmInfo.vmStatus);
            switch (vmStatus) {
                case 0:
                    vmStatusView.setText(this.getString(R.string.VD_ON)); break;
                case 4:
                    viewModel.statusText.observe(getViewLifecycleOwner(), new VmStatusObserver(this));
                    break;
                case 3:
                    vmStatusView.setText(this.getString(R.string.VD_PAUSED));
                    break;
                case 1:
                case 2:
                    vmStatusView.setText(this.getString(R.string.VD_OFF)); break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vmOsNameView.setText(vmInfo.vmOSName);

        // Runs after the try block, so a bad status still lets the name, OS name and sizes update.
        long memory = Long.parseLong(vmInfo.memorySizeMB);
        if(memory > 0) {
            long memorySize = memory/1000;
            if(memorySize > 0)  memorySizeView.setText(memorySize + "GB");
            else memorySizeView.setText(memory + "MB");
        } else {
            memorySizeView.setText("N/A");
        }

        long disk = Long.parseLong(vmInfo.diskSizeMB);
        if(disk > 0) {
            long diskSize = disk/1000;
            if(diskSize > 0)  diskSizeView.setText(diskSize + "GB");
            else diskSizeView.setText(disk + "MB");
        } else {
            diskSizeView.setText("N/A");
        }
    }
}
