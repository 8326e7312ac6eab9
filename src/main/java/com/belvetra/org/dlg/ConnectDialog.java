/*
 * Shows a see-through "connecting" dialog and stores itself in the static `AppConfig.activity`.
 * Five seconds after creation it finishes and opens `ReportActivity` with a slide transition.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.belvetra.org.acts.ReportActivity;
import com.belvetra.org.cfg.AppConfig;

import base.BaseLocaleActivity;
import pofaknimvpn.com.R;

public class ConnectDialog extends BaseLocaleActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_connect_dialog);
        // The static reference lets other code reach this screen; nothing here clears it.
        AppConfig.activity = this;
        // The delayed runnable is not tied to the lifecycle, so it runs 5000 ms after creation
        // whatever the user does meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(ConnectDialog.this, ReportActivity.class);
                // If `ReportActivity` is already in the task, the activities above it are cleared
                // and that instance comes to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            }
        }, 5000);
    }


}
