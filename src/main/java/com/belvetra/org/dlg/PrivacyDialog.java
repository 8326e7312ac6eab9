/*
 * Shows a title and text taken from the protected fields and answers through the activity result.
 * Accept stores false under key and returns RESULT_OK; back or cancel returns RESULT_CANCELED and
 * leaves the key as it was.
 */
package com.belvetra.org.dlg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;

import base.BaseLocaleActivity;
import pofaknimvpn.com.R;

/**
 * Privacy prompt of the start-up chain; it finishes with a result so MainActivity goes on.
 * Accepting clears its key (TermsDialog shows the terms the same way).
 */
public class PrivacyDialog extends BaseLocaleActivity {

    /**
     * Field initializers run before a subclass constructor body, so TermsDialog's assignments
     * replace these values before onCreate reads them.
     */
    protected String key = AppKeys.needShowPrivacy;
    protected int title = R.string.privacy_title, text = R.string.privacy_text;

    private void initView() {
        ((TextView) findViewById(R.id.lblTitle)).setText(title);
        ((TextView) findViewById(R.id.lblDesc)).setText(text);
        findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            AppConfig.putBoolean(key, false);
            setResult(RESULT_OK, new Intent());
            finish();
        });
        findViewById(R.id.btnCancel).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background and no dismissal on an outside touch make the activity act as a
        // modal dialog. The no-title feature must be requested before setContentView, which is why
        // it comes first.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_policy_dialog);
        initView();
    }
}
