/*
 * Shows a see-through, title-less ad screen whose title, description and banner come from
 * `AppConfig.getData(...).getAds()`. Tapping the title, description, banner or submit button all
 * call `openAd`, which acts on the ad's action string. The cancel button and back both return
 * `RESULT_CANCELED`. `onCreate` clears the shared `AppConfig.isClicked` flag and `openAd` sets it,
 * so `onResume` closes the screen when the user comes back from the store or browser.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetra.org.cfg.AppConfig;
import com.bumptech.glide.Glide;

import base.BaseLocaleActivity;
import pofaknimvpn.com.R;

public class AdsDialog extends BaseLocaleActivity {


    public TextView btnSubmit, lblTitle, btnCancel, lblDesc;
    public ImageView imgAds;

    private void initView() {
        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(AppConfig.getData(getApplicationContext()).getAds().getTitle());
        lblTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAd();
            }
        });
        lblDesc = findViewById(R.id.lblDesc);
        lblDesc.setText(AppConfig.getData(getApplicationContext()).getAds().getDesc());
        lblDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAd();
            }
        });
        imgAds = findViewById(R.id.imgAds);
        imgAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAd();
            }
        });
        // Glide loads the banner in the background and binds the request to this activity, so it
        // ends when the activity is destroyed.
        Glide.with(AdsDialog.this)
                .load(AppConfig.getData(getApplicationContext()).getAds().getBanner())
                .into(imgAds);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAd();
            }
        });
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty `Intent` carries no data; the caller only checks the `RESULT_CANCELED`
                // code.
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
    }


    private void openAd() {
        // This is set before the switch so that `onResume` closes the screen after an external app
        // returns. It is also set for unknown actions, where nothing is opened.
        AppConfig.isClicked = true;
        // Switching on a `String` throws `NullPointerException` if `getAction` returns null.
        // Values that match no case fall to `default` and leave the screen open.
        switch (AppConfig.getData(getApplicationContext()).getAds().getAction()) {
            // `"open_app"` only closes the ad and returns the caller as cancelled.
            case "open_app":
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case "open_market":
                String target = AppConfig.getData(getApplicationContext()).getAds().getTarget();
                try {
                    // The target is appended to the query unencoded, so it must already be a plain
                    // package id.
                    Uri uri = Uri.parse("market://details?id=" + target);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Prefer the Play Store app; fall back to the store's web page below
                    goToMarket.setPackage("com.android.vending");
                    startActivity(goToMarket);
                } catch (Exception e) {
                    // This runs when the store app cannot take the intent, such as when it is not
                    // installed; the web URL opens in any browser.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + target);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(webIntent);
                }
                break;
            case "open_website":
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getData(getApplicationContext()).getAds().getTarget()));
                // `finish()` only marks the activity as finishing, so `startActivity` on the next
                // line still launches the browser from this context.
                finish();
                startActivity(browserIntent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the flag here stops a click from an earlier showing from closing this one at
        // once in `onResume`.
        AppConfig.isClicked = false;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the window do not close it; only cancel, back or an ad action do.
        setFinishOnTouchOutside(false);
        // Both the support and the framework feature requests must come before `setContentView`.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // `onResume` also runs on first display, but `isClicked` is false then because `onCreate`
        // just reset it.
        if (AppConfig.isClicked)
            onBackPressed();
    }
}
