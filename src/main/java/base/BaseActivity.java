package base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;

import java.util.Locale;

/**
 * Base of every screen: applies the stored language (and its text direction) to the screen's
 * context.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = new Locale(AppConfig.getString(AppKeys.lang, "en"));
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }
}
