/*
 * Base activity for the app's screens: each instance registers itself with ScreenStack when
 * created and removes itself when destroyed, and on phones (isTablet false) the orientation is
 * locked to sensor portrait.
 */
package com.ralbenia.elcloud;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbenia.elcloud.as.data.R;

public class CommonActivity extends AppCompatActivity {

    /** The screens the register wizard closes together. */
    public final ScreenStack activityStack = new ScreenStack();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ScreenStack.push(this);

        //폰의 경우만..
        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        ScreenStack.remove(this);
        super.onDestroy();
    }
}
