package pofaknimvpn.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.belvetra.org.acts.MainActivity;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.dlg.PrivacyDialog;
import com.belvetra.org.dlg.TermsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host().serve(Host.DATA, "US");
    }

    @After
    public void tearDown() throws Exception {
        host.shutDown();
    }

    @Test
    public void freshInstallOpensPrivacyAndTermsOverTheDisconnectedMainScreen() {
        host.launch();
        PrivacyDialog privacy = host.top(PrivacyDialog.class);
        assertNotNull(host.find(MainActivity.class));
        host.click(privacy, R.id.btnSubmit);
        host.click(host.top(TermsDialog.class), R.id.btnSubmit);

        MainActivity main = host.top(MainActivity.class);
        assertEquals(main.getString(R.string.vpn_disconnect), ((TextView) main.findViewById(R.id.lblStatus)).getText().toString());
        assertEquals(main.getString(R.string.power_start), ((TextView) main.findViewById(R.id.lblPower)).getText().toString());
        assertEquals("00:00:00", ((TextView) main.findViewById(R.id.lblTime)).getText().toString());
        assertFalse(AppConfig.getBoolean(AppKeys.needShowPrivacy, true));
        assertFalse(AppConfig.getBoolean(AppKeys.needShowTerms, true));
    }
}
