/*
 * Screen with a single register button whose taps go to RegisterClickListener; the back key closes
 * it through ScreenStack with no transition animation.
 */
package com.ralbenia.elcloud;

import android.os.Bundle;
import android.widget.ImageButton;

import com.ralbenia.elcloud.as.data.R;

import shared.client.app.RegisterClickListener;

public class EmptyServerActivity extends CommonActivity {

    public ImageButton registerButton;

    /** 뒤로가기 */
    @Override
    public void onBackPressed() {
        ScreenStack.finishCurrent();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_server);

        // The layout set just above must contain register_button, because the listener is attached
        // to it right away.
        registerButton = (ImageButton)findViewById(R.id.register_button);

        registerButton.setOnClickListener(new RegisterClickListener(this));

    }
}
