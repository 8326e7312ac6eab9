/*
 * Checks a fresh install. PrivacyDialog opens over a main screen that already exists, and
 * TermsDialog follows it. Once both are submitted, the main screen shows the disconnected state
 * with a zero timer, and both show-flags are stored as false; their default here is true, so the
 * assertions need a stored value.
 */
package pofaknimvpn.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.belvetra.org.acts.MainActivity;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.dlg.PrivacyDialog;
import com.belvetra.org.dlg.TermsDialog;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallOpensPrivacyAndTermsOverTheDisconnectedMainScreen() {
        host.launch();
        PrivacyDialog privacy = host.top(PrivacyDialog.class);
        assertNotNull(host.find(MainActivity.class));
        host.click(privacy, R.id.btnSubmit);
        host.click(host.top(TermsDialog.class), R.id.btnSubmit);

        MainActivity main = host.top(MainActivity.class);
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
        assertEquals(main.getString(R.string.power_start), text(main, R.id.lblPower));
        assertEquals("00:00:00", text(main, R.id.lblTime));
        assertFalse(AppConfig.getBoolean(AppKeys.needShowPrivacy, true));
        assertFalse(AppConfig.getBoolean(AppKeys.needShowTerms, true));
    }
}
