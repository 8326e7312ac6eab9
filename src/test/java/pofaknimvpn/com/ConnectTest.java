package pofaknimvpn.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvetra.org.acts.MainActivity;
import com.belvetra.org.acts.ReportActivity;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.utl.SDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host().serve(Host.DATA, "US");
    }

    @After
    public void tearDown() throws Exception {
        host.shutDown();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapAsksPermissionAndConsentThenConnectsAndOpensTheReport() throws Exception {
        host.launch();
        host.acceptPolicies();
        MainActivity main = host.top(MainActivity.class);
        host.click(main, R.id.relAction);
        host.waitFor(() -> AppConfig.appModel != null);
        host.grantRequestedPermission();
        host.consentVpn();
        host.runUntil(() -> main.isConnected);

        TextView status = main.findViewById(R.id.lblStatus);
        assertEquals(main.getString(R.string.vpn_connected), status.getText().toString());
        assertEquals(main.getColor(R.color.green), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout).getVisibility());
        // The time label counts wall-clock time, and the consent's second start may restart the engine at 2 s.
        host.idleFor(Duration.ofSeconds(1));
        Thread.sleep(2000);
        host.idleFor(Duration.ofSeconds(2));
        assertTrue(((ProgressBar) main.findViewById(R.id.progressBar)).getProgress() > 0);
        assertTrue(text(main, R.id.lblTime).compareTo("00:00:02") >= 0);

        String link = AppConfig.getString(AppKeys.configV2, "");
        assertTrue(link, link.contains("@localhost:8089"));
        assertEquals(link, AppConfig.getString(AppKeys.prefsConnectedConfig, ""));
        assertEquals("localhost", AppConfig.getString(AppKeys.privateIp, ""));
        assertEquals("de", AppConfig.getString(AppKeys.prefsConnectedCountryCode, ""));
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Connected To Germany", shadowOf(notification).getContentText());

        ReportActivity report = null;
        for (int i = 0; i < 15 && report == null; i++) {
            host.idleFor(Duration.ofSeconds(1));
            report = host.find(ReportActivity.class);
        }
        assertTrue(SDKUtils.isReportFullShown);
        assertEquals("Germany", text(report, R.id.lblLocation));
    }
}
