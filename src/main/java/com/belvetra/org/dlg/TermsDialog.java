package com.belvetra.org.dlg;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;

import pofaknimvpn.com.R;

/**
 * Terms prompt of the start-up chain, shown as PrivacyDialog shows the privacy policy.
 */
public class TermsDialog extends PrivacyDialog {

    public TermsDialog() {
        key = AppKeys.needShowTerms;
        title = R.string.terms_title;
        text = R.string.terms_text;
    }

    @Override
    public void onBackPressed() {
        // Terms come again after the house ad until they are accepted.
        AppConfig.putBoolean(AppKeys.needShowTerms, true);
        super.onBackPressed();
    }
}
