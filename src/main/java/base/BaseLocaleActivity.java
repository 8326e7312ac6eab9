package base;

import android.os.Bundle;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;

/**
 * A screen that follows language changes: when the stored language differs from the one it was
 * created with, it is recreated on resume, between the two hooks.
 */
public class BaseLocaleActivity extends BaseActivity {

    private String createdLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdLanguage = AppConfig.getString(AppKeys.lang, "en");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!createdLanguage.equals(AppConfig.getString(AppKeys.lang, "en"))) {
            onBeforeLocaleChanged();
            recreate();
            onAfterLocaleChanged();
        }
    }

    public void setLanguage(String language) {
        AppConfig.putString(AppKeys.lang, language);
    }

    public void onBeforeLocaleChanged() {
    }

    public void onAfterLocaleChanged() {
    }
}
