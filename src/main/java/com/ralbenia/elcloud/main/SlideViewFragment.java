/*
 * Builds one pager card from the item given to its constructor. onCreateView sets the title by the
 * item's type, then splits on vmInfo: VM cards get a status-dependent image, progress bar and
 * status text plus VM-specific more and connect listeners. Other cards get generic more and next
 * listeners, and app entries additionally request an icon from MainActivity through a
 * BitmapCallback. setRetainInstance(true) keeps the item across configuration changes, since it
 * lives only in a field.
 */
package com.ralbenia.elcloud.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.elcloud.MainActivity;
import com.ralbenia.elcloud.as.data.R;

import app.preview.BitmapCallback;
import app.preview.PowerStateObserver;
import app.preview.MainViewModel;
import app.preview.ScreenshotLayoutListener;
import app.preview.SlideVmMoreClickListener;
import app.preview.SlideMoreClickListener;
import app.preview.SlideNextClickListener;
import app.preview.SlideConnectClickListener;
import app.log.ReleaseLogger;
import app.cloud.request.ClientInfoRequest;
import app.cloud.request.GetUserInfoRequest;

public class SlideViewFragment extends Fragment {
    public GetUserInfoRequest.VmInfo vmInfo;
    public ClientInfoRequest.AppInfo storageInfo;

    public ConstraintLayout cardLayout;
    /**
     * Holds the VmInfo or AppInfo given to a constructor; onCreateView also handles an AppGroup if
     * one is stored here through the public field.
     */
    public Object item;

    public static final int TYPE_VM = 0;

    public ImageButton moreButton;
    public ImageView imageView;
    public ProgressBar progressBar;
    public Button connectButton;
    public MainViewModel viewModel;

    /**
     * With this constructor item stays null, so no title text is set and the card takes the non-VM
     * branch.
     */
    public SlideViewFragment() { }

    public SlideViewFragment(GetUserInfoRequest.VmInfo vmInfo) {
        item = vmInfo;
    }

    public SlideViewFragment(ClientInfoRequest.AppInfo storageInfo) {
        item = storageInfo;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps item across configuration changes; onCreateView still runs
        // again for each new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup cardView = (ViewGroup)inflater.inflate(R.layout.main_slide_item, container, false);

        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        cardLayout = cardView.findViewById(R.id.card);
        TextView titleView = cardView.findViewById(R.id.title);

        if(item instanceof GetUserInfoRequest.VmInfo) {
            GetUserInfoRequest.VmInfo vmInfo = (GetUserInfoRequest.VmInfo)item;
            // vmInfo is set only here, and the later branch choice tests vmInfo rather than item.
            this.vmInfo = vmInfo;
            titleView.setText(vmInfo.vmName);
        }

        if(item instanceof ClientInfoRequest.AppGroup) {
            ClientInfoRequest.AppGroup group = (ClientInfoRequest.AppGroup)item;
            titleView.setText(group.name);
        }

        if(item instanceof ClientInfoRequest.AppInfo) {
            ClientInfoRequest.AppInfo appInfo = (ClientInfoRequest.AppInfo)item;
            storageInfo = appInfo;
            titleView.setText(appInfo.groupName);
            TextView name =  cardView.findViewById(R.id.itemName);
            name.setText(appInfo.name);
        }
        titleView.setTextColor(this.getResources().getColor(R.color.black));

        TextView statusView = cardView.findViewById(R.id.vmStatus);

        moreButton = cardView.findViewById(R.id.moreBtn);
        imageView = cardView.findViewById(R.id.vd_image);
        progressBar = cardView.findViewById(R.id.wait_vd_info);
        connectButton = cardView.findViewById(R.id.connected);

        // Non-null only when item was a VmInfo.
        if(this.vmInfo != null) {
            moreButton.setOnClickListener(new SlideVmMoreClickListener(this));

            ReleaseLogger.logInfo("vmInfo.getVmStatus() = " + vmInfo.vmStatus);
            // Compares the raw string: "0" shows the image and schedules a screenshot, "1" and "2"
            // show the default image, and "4" shows the progress bar. Any other value, including
            // "3", leaves the image, progress bar and status text as inflated.
            switch (vmInfo.vmStatus) {
                case "0":
                    imageView.setImageResource(R.drawable.main_image);

                    // The listener is added to the card's tree observer so it runs on layout
                    // passes, once the card and image have sizes.
                    ViewTreeObserver viewTreeObserver = cardView.getViewTreeObserver();
                    ScreenshotLayoutListener screenLayoutListener = new ScreenshotLayoutListener(this.getContext(), cardView, imageView, vmInfo.vmStatus, vmInfo.vmId);
                    viewTreeObserver.addOnGlobalLayoutListener(screenLayoutListener);

                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    statusView.setText(R.string.VD_ON);
                    statusView.setTextColor(this.getResources().getColor(R.color.main_color));
                    break;
                case "1":
                case "2":
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.main_image_default);
                    progressBar.setVisibility(View.GONE);
                    statusView.setText(R.string.VD_OFF);
                    statusView.setTextColor(this.getResources().getColor(R.color.color_666666));
                    break;
                case "4":
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Status text follows statusText while this card's view lives; the observer is
                    // removed when the view is destroyed.
                    viewModel.statusText.observe(getViewLifecycleOwner(), new PowerStateObserver(statusView));
                    statusView.setTextColor(this.getResources().getColor(R.color.color_999999));
                    break;
                default:
                    break;
            }

            connectButton.setOnClickListener(new SlideConnectClickListener(this));
        } else {
            // Reached for AppInfo, AppGroup and null items alike.
            moreButton.setOnClickListener(new SlideMoreClickListener(this));

            if(item instanceof ClientInfoRequest.AppInfo) {
                ClientInfoRequest.AppInfo appInfo = (ClientInfoRequest.AppInfo)item;

                // Set before refreshVmStatus so the card shows R.drawable.help until it is
                // replaced. requireActivity() must return a MainActivity, or the cast throws
                // ClassCastException.
                imageView.setImageResource(R.drawable.help);

                ((MainActivity)requireActivity()).refreshVmStatus(appInfo.iconPath, new BitmapCallback(this));
            }

            connectButton.setOnClickListener(new SlideNextClickListener(this));
        }

        return cardView;
    }
}
