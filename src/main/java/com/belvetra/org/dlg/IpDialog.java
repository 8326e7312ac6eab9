/*
 * Shows the saved private IP and its flag in a see-through dialog, choosing a right-to-left or
 * left-to-right layout from `AppConfig.isRtl`. Both exits set the static `AppConfig.isFromIP`
 * before finishing, so the screen underneath can tell where it is returning from. Only back sets
 * an explicit `RESULT_CANCELED`.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.bumptech.glide.Glide;

import base.BaseLocaleActivity;
import pofaknimvpn.com.R;

public class IpDialog extends BaseLocaleActivity {

    public ImageView imgFlag;
    public TextView lblTitle, btnCancel;
    public LinearLayout relAds;

    private void initView() {
        AppConfig.showLog("ip dialog shown");
        imgFlag = findViewById(R.id.imgFlag);
        relAds = findViewById(R.id.relAds);
        relAds.setVisibility(View.GONE);
        lblTitle = findViewById(R.id.lblTitle);
        // The `empty_ip` string is shown when no private IP has been saved.
        lblTitle.setText(AppConfig.getString(AppKeys.privateIp, getString(R.string.empty_ip)));
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller sees Android's default `RESULT_CANCELED`.
                AppConfig.isFromIP = true;
                finish();
            }
        });
        // `"fast"` is the code used when no flag has been saved; `getFlagByCode` turns the code
        // into the image source Glide loads.
        Glide.with(IpDialog.this)
                .load(AppConfig.getFlagByCode(AppConfig.getString(AppKeys.privateFlag, "fast")))
                .into(imgFlag);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        AppConfig.isFromIP = true;
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must hold the view ids that `initView` looks up, or `findViewById` returns
        // null.
        if (AppConfig.isRtl())
            setContentView(R.layout.activity_ip_dialog_rtl);
        else
            setContentView(R.layout.activity_ip_dialog);
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
