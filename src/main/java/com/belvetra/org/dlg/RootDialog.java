/*
 * Shows a transparent, titleless notice that the user dismisses with its got-it button or the back
 * key. Both paths end in onBackPressed, which finishes the activity and removes its task.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import base.BaseActivity;

import com.belvetra.org.cfg.AppConfig;

import pofaknimvpn.com.R;

public class RootDialog extends BaseActivity {

    public RelativeLayout relGotIT;

    private void cancel() {
        super.setResult(RESULT_CANCELED, new Intent());
        super.finish();
    }

    private void initView() {
        relGotIT = findViewById(R.id.relGotIT);
        relGotIT.setOnClickListener(v -> {
            onBackPressed();
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the whole task, not just this activity, after the default back handling.
        finishAndRemoveTask();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFinishOnTouchOutside(false);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_root);
        this.initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If AppConfig.isClicked is true when the screen comes back to the foreground, the notice
        // closes itself the same way a tap would.
        if (AppConfig.isClicked) {
            onBackPressed();
        }

    }
}
