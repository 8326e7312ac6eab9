/*
 * Shows an update prompt whose buttons and closability come from the app data held in AppConfig.
 * initView picks one of three button layouts from the UpdateButton value. It wires each button to
 * open the market or direct-download URL and hides the cancel option when the update is forced.
 * Back presses and the isClicked check in onResume close the dialog only when the update is not
 * forced.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import base.BaseActivity;

import com.belvetra.org.cfg.AppConfig;

import pofaknimvpn.com.R;

public class UpdateDialog extends BaseActivity {

    public RelativeLayout relJustGoogle, relJustDirect, relTwo;

    private void cancel() {
        super.setResult(RESULT_CANCELED, new Intent());
        super.finish();
    }

    private void initView() {

        relJustGoogle = findViewById(R.id.relJustGoogle);
        relJustDirect = findViewById(R.id.relJustDirect);
        relTwo = findViewById(R.id.relTwo);

        int type = AppConfig.getData(getApplicationContext()).getUpdateButton();


        // A value of 1 shows only the store button group, 2 only the direct-download group and 3
        // the group with both. Any other value leaves all three at their layout defaults.
        switch (type) {
            case 1:
                relJustGoogle.setVisibility(View.VISIBLE);
                relJustDirect.setVisibility(View.GONE);
                relTwo.setVisibility(View.GONE);
                break;
            case 2:
                relJustGoogle.setVisibility(View.GONE);
                relJustDirect.setVisibility(View.VISIBLE);
                relTwo.setVisibility(View.GONE);
                break;
            case 3:
                relJustGoogle.setVisibility(View.GONE);
                relJustDirect.setVisibility(View.GONE);
                relTwo.setVisibility(View.VISIBLE);
                break;
        }


        // Each URL is read from AppConfig.appModel at click time, while the button type and the
        // force flag come from AppConfig.getData.
        findViewById(R.id.btnGooglePlay_1).setOnClickListener(v -> {
            Uri uri = Uri.parse(AppConfig.appModel.getData().getUpdateMarketUrl());
            Intent goUpdate = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goUpdate);
        });

        findViewById(R.id.btnGoogle2).setOnClickListener(v -> {
            Uri uri = Uri.parse(AppConfig.appModel.getData().getUpdateMarketUrl());
            Intent goUpdate = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goUpdate);
        });

        findViewById(R.id.btnDirect).setOnClickListener(v -> {
            Uri uri = Uri.parse(AppConfig.appModel.getData().getUpdateDirectUrl());
            Intent goUpdate = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goUpdate);
        });

        findViewById(R.id.btnDirect2).setOnClickListener(v -> {
            Uri uri = Uri.parse(AppConfig.appModel.getData().getUpdateDirectUrl());
            Intent goUpdate = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goUpdate);
        });

        findViewById(R.id.relCancel).setOnClickListener(v -> {
            // A forced update keeps the dialog open and explains why with a toast; the button is
            // also hidden below in that case.
            if (AppConfig.getData(getApplicationContext()).isForce()) {
                AppConfig.showToast(getApplicationContext(), getString(R.string.update_force));
            } else {
                cancel();
            }
        });

        if (AppConfig.getData(getApplicationContext()).isForce()) {
            findViewById(R.id.relCancel).setVisibility(View.GONE);
        }


    }


    @Override
    public void onBackPressed() {
        // When the update is forced, back is ignored and the dialog stays on screen.
        if (!AppConfig.getData(getApplicationContext()).isForce()) {
            super.onBackPressed();
            cancel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared flag, so only a click made after this dialog opened makes onResume try
        // to close it.
        AppConfig.isClicked = false;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFinishOnTouchOutside(false);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_update);
        this.initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onBackPressed applies the force check, so a forced update survives this path too.
        if (AppConfig.isClicked) {
            onBackPressed();
        }

    }

}
