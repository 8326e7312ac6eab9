/*
 * Lets the user choose English or Farsi, stores the choice in `AppConfig` and applies it through
 * the base class's `setLanguage` before closing. `isLangChangedNow` is reset to "0" on each
 * opening and set to "1" when a choice is made or the base class reports a locale change, which
 * tells other screens the language just changed. `isLangChanged` records that a choice has been
 * made at some point. The layout follows `AppConfig.isRtl`.
 */
package com.belvetra.org.dlg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;

import base.BaseLocaleActivity;
import pofaknimvpn.com.R;

public class LanguageDialog extends BaseLocaleActivity {


    private void initView() {
        // Reset on every opening, so a "1" left from an earlier change does not carry over.
        AppConfig.putString(AppKeys.isLangChangedNow, "0");
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.relEnglish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags and the language code are stored first, then `setLanguage` applies
                // "en".
                AppConfig.putString(AppKeys.isLangChanged, "1");
                AppConfig.putString(AppKeys.isLangChangedNow, "1");
                AppConfig.putString(AppKeys.lang, "en");
                setLanguage("en");
                // Closes the dialog once the language has been applied.
                onBackPressed();
            }
        });
        findViewById(R.id.relFarsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as for English, with the code "fa".
                AppConfig.putString(AppKeys.isLangChanged, "1");
                AppConfig.putString(AppKeys.isLangChangedNow, "1");
                AppConfig.putString(AppKeys.lang, "fa");
                setLanguage("fa");
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onBeforeLocaleChanged() {
        super.onBeforeLocaleChanged();
        // The "changed now" flag is also raised when the base class changes the locale, not only
        // on a tap here.
        AppConfig.putString(AppKeys.isLangChangedNow, "1");
    }

    @Override
    public void onAfterLocaleChanged() {
        super.onAfterLocaleChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AppConfig.isRtl())
            setContentView(R.layout.activity_language_dialog_rtl);
        else
            setContentView(R.layout.activity_language_dialog);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
