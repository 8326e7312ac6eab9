/*
 * Shows a five-star rating prompt as a transparent, titleless activity and routes the choice.
 * onCreate builds the view and resets the stored rating counter. It also asks the Play in-app
 * review API for a ReviewInfo in the background, and handleReviewInfo keeps it. One to three stars
 * only close the dialog. Four or five call startRate, which uses the in-app review until the
 * isGoogleRated flag is set and the store listing after that.
 */
package com.belvetra.org.dlg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import base.BaseActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import pofaknimvpn.com.R;

public class RateDialog extends BaseActivity {


    public ReviewManager manager;
    /**
     * Stays null until requestReviewFlow succeeds; startReview passes it on as it is.
     */
    public ReviewInfo reviewInfo;
    public LottieAnimationView animLike1, animLike2, animLike3, animLike4, animLike5;
    public TextView btnCancel;

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Marks the prompt as shown and zeroes the stored rateCount each time the dialog is built.
        AppConfig.rateShown = true;
        AppConfig.putInt(AppKeys.rateCount, 0);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> finish());
        initRates();
    }

    private void initRates() {
        animLike1 = findViewById(R.id.animLike1);
        animLike2 = findViewById(R.id.animLike2);
        animLike3 = findViewById(R.id.animLike3);
        animLike4 = findViewById(R.id.animLike4);
        animLike5 = findViewById(R.id.animLike5);
        // A repeat count of 0 makes each animation play a single time.
        animLike1.setRepeatCount(0);
        animLike1.playAnimation();
        // Low ratings just close the dialog without recording anything; only stars four and five
        // reach startRate.
        animLike1.setOnClickListener(v -> finish());
        animLike2.setOnClickListener(v -> finish());
        animLike3.setOnClickListener(v -> finish());
        animLike4.setOnClickListener(v -> startRate());
        animLike5.setOnClickListener(v -> startRate());

        // The remaining animations start one after another, half a second apart
        new Handler().postDelayed(() -> {
            animLike2.setRepeatCount(0);
            animLike2.playAnimation();
        }, 500);

        new Handler().postDelayed(() -> {
            animLike3.setRepeatCount(0);
            animLike3.playAnimation();
        }, 1000);

        new Handler().postDelayed(() -> {
            animLike4.setRepeatCount(0);
            animLike4.playAnimation();
        }, 1500);

        new Handler().postDelayed(() -> {
            animLike5.setRepeatCount(0);
            animLike5.playAnimation();
        }, 2000);
    }

    private void initReview() {

        // The review manager is built from the application context when there is one, falling back
        // to this activity.
        Context context = getApplicationContext();
        if (context == null) {
            context = this;
        }
        manager = ReviewManagerFactory.create(context);
        // The request is asynchronous, so if the user taps a star before it completes, reviewInfo
        // is still null.
        manager.requestReviewFlow().addOnCompleteListener(this::handleReviewInfo);
    }

    private void handleReviewInfo(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
        } else {
            // A failed request only logs, and reviewInfo keeps its previous value.
            Log.e("in-app-review", task.getException().getMessage());
        }
    }

    /**
     * Runs when the launched review flow completes, whether it succeeded or not; the task is
     * ignored and the flag is set either way.
     */
    private static void saveGoogleRated(Task task) {
        AppConfig.putBoolean(AppKeys.isGoogleRated, true);
    }

    /**
     * First targets the Play Store package explicitly. If that start throws, it opens the store's
     * web page, as the report screen does.
     */
    private void rateUs() {
        try {
            // The dialog is closed first, so it is gone whichever intent ends up starting.
            finish();

            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.setPackage("com.android.vending");
            startActivity(goMarket);

        } catch (Exception e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goMarket);
        }

    }

    // Once the in-app review has been used, later ratings go to the store page
    private void startRate() {
        // rateStatus is cleared and the dialog closed before either branch, so both paths end the
        // prompt.
        AppConfig.putBoolean(AppKeys.rateStatus, false);
        finish();
        if (AppConfig.getBoolean(AppKeys.isGoogleRated, false)) {
            rateUs();
        } else {
            startReview();
        }
    }

    private void startReview() {
        try {
            // If launching throws, the flag is still set, so a second high rating goes to rateUs
            // instead of trying the review flow again.
            manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(RateDialog::saveGoogleRated);
        } catch (Exception ex) {
            AppConfig.putBoolean(AppKeys.isGoogleRated, true);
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
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setFinishOnTouchOutside(false);
        // Both title requests come before setContentView, which Android requires for window
        // features.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_rate_dialog);
        // initView needs the inflated layout for its findViewById calls, and the review request
        // starts only once the views are wired.
        this.initView();
        initReview();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
