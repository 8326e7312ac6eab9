/*
 * Drives the main screen's connect button end to end through the host from AppTest, advancing the
 * Robolectric looper clock to check timings. Each test either keeps the shipped data or rewrites
 * it with serve, then launches and passes the start-up prompts before tapping relAction. The
 * server being tried is read from the configV2 preference. Expected links come from the parsed
 * list in AppConfig.appModel, because makeRandom may reorder that list. Thread.sleep supplies real
 * time wherever idling the looper does not advance a clock the code reads.
 */
package pofaknimvpn.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvetra.org.acts.MainActivity;
import com.belvetra.org.acts.ReportActivity;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.dlg.DisconnectDialog;
import com.belvetra.org.dlg.IpDialog;
import com.belvetra.org.mdl.ConfigAppItems;
import com.belvetra.org.utl.SDKUtils;
import com.fyber.fairbid.ads.Interstitial;

import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

public class ConnectTest extends AppTest {

    /** Serves the shipped data with these server links, the before-connect ad as given, no update and no house ad. */
    private void serve(boolean bc, String... links) throws Exception {
        // Starting from the shipped file keeps every other field, such as the Dt app id, at its
        // served value.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(Host.DATA)), StandardCharsets.UTF_8));
        data.getJSONObject("Dt").put("bc_status", bc);
        // Update 0 is never above the installed version code, so needUpdate is false and nothing
        // blocks connecting.
        data.put("Update", 0).getJSONObject("Ads").put("status", false);
        JSONArray servers = new JSONArray();
        for (String link : links) {
            // Each link serves as both the server's name and its content, all under country NL at
            // localhost.
            servers.put(new JSONObject().put("country_name", link).put("country_code", "NL").put("country_ip", "localhost").put("config_content", link));
        }
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.put("Configs_app", servers).toString().getBytes(StandardCharsets.UTF_8));
        // The second argument is the country the IP lookup reports, which is later read back as
        // privateFlag.
        host.serve(file.toString(), "US");
    }

    /**
     * Unlike the first test, this helper calls allowVpn up front, so a tap needs no later grant or
     * consent steps.
     */
    private MainActivity start() {
        host.launch();
        host.acceptPolicies();
        host.allowVpn();
        return host.top(MainActivity.class);
    }

    private static String tried() {
        return AppConfig.getString(AppKeys.configV2, "");
    }

    /**
     * Uses the shipped data, so the connection goes to its server at localhost:8089 and its German
     * entry.
     */
    @Test
    public void tapAsksPermissionAndConsentThenConnectsAndOpensTheReport() throws Exception {
        host.launch();
        host.acceptPolicies();
        MainActivity main = host.top(MainActivity.class);
        host.click(main, R.id.relAction);
        host.grantRequestedPermission();
        host.consentVpn();
        // Consent alone does not load the server list; the data is fetched as part of the attempt
        // and parsed afterwards.
        assertNull(AppConfig.appModel);
        host.runUntil(() -> main.isConnected);

        TextView status = main.findViewById(R.id.lblStatus);
        assertEquals(main.getString(R.string.vpn_connected), status.getText().toString());
        assertEquals(main.getColor(R.color.green), status.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout).getVisibility());
        Thread.sleep(1100); // the time label reads the wall clock
        // Three seconds of looper time let the progress bar advance. The HH:MM:SS label compares
        // correctly as text because its fields have fixed width, so "00:00:01" or later means at
        // least a second has passed.
        host.idleFor(Duration.ofSeconds(3));
        assertTrue(((ProgressBar) main.findViewById(R.id.progressBar)).getProgress() > 0);
        assertTrue(text(main, R.id.lblTime).compareTo("00:00:01") >= 0);

        String link = AppConfig.getString(AppKeys.configV2, "");
        assertTrue(link, link.contains("@localhost:8089"));
        // The link tried and the link saved as connected are the same, and the private IP is that
        // server's host.
        assertEquals(link, AppConfig.getString(AppKeys.prefsConnectedConfig, ""));
        assertEquals("localhost", AppConfig.getString(AppKeys.privateIp, ""));
        assertEquals("de", AppConfig.getString(AppKeys.prefsConnectedCountryCode, ""));
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Connected To Germany", shadowOf(notification).getContentText());

        // Once connected, the report screen opens without any tap, with its full-screen ad flag
        // raised.
        host.runUntil(() -> host.find(ReportActivity.class) != null);
        assertTrue(SDKUtils.isReportFullShown);
        assertEquals("Germany", text(host.top(ReportActivity.class), R.id.lblLocation));
    }

    /**
     * With four dead servers, each gets ten seconds. The first link is still current at 1.5 s and
     * at 10.5 s after the list arrives; the second is current by 13.5 s and the third by 26 s. Ten
     * seconds after that, the attempt ends with try_again. The next tap goes on to the fourth link
     * rather than starting over.
     */
    @Test
    public void deadServersAreTriedTenSecondsApartThenTryAgainAndTheNextTapGoesOn() throws Exception {
        serve(false, "vless://id@localhost:1", "vless://id@localhost:2", "vless://id@localhost:3", "vless://id@localhost:4");
        MainActivity main = start();
        host.click(main, R.id.relAction);
        host.runUntil(() -> AppConfig.appModel != null);
        List<ConfigAppItems> list = AppConfig.appModel.getData().getConfigsApp();
        host.idleFor(Duration.ofMillis(1500));
        assertEquals(list.get(0).getConfigContent(), tried());
        host.idleFor(Duration.ofSeconds(9));
        assertEquals(list.get(0).getConfigContent(), tried());
        assertEquals(main.getString(R.string.vpn_connecting), text(main, R.id.lblStatus));
        host.idleFor(Duration.ofSeconds(3));
        assertEquals(list.get(1).getConfigContent(), tried());
        host.idleFor(Duration.ofMillis(12500));
        assertEquals(list.get(2).getConfigContent(), tried());
        host.idleFor(Duration.ofSeconds(10));
        assertEquals(main.getString(R.string.try_again), text(main, R.id.lblStatus));

        host.click(main, R.id.relAction);
        host.idleFor(Duration.ofSeconds(3));
        assertEquals(list.get(3).getConfigContent(), tried());
    }

    /**
     * With two servers, 25 s covers both ten-second tries plus the start delay, so the attempt has
     * ended with try_again.
     */
    @Test
    public void theEndOfTheListEndsTheAttemptAndTheIpDialogShowsTheIpServiceAnswer() throws Exception {
        serve(false, "vless://id@localhost:1", "vless://id@localhost:2");
        MainActivity main = start();
        host.click(main, R.id.relIp);
        assertEquals(main.getString(R.string.empty_ip), text(host.top(IpDialog.class), R.id.lblTitle));
        host.click(host.top(), R.id.btnCancel);

        host.click(main, R.id.relAction);
        host.runUntil(() -> AppConfig.appModel != null);
        host.idleFor(Duration.ofSeconds(25));
        assertEquals(main.getString(R.string.try_again), text(main, R.id.lblStatus));
        // The IP lookup is answered over localhost, so the address is loopback in IPv4 or IPv6
        // form and the flag is the served "US".
        host.waitFor(() -> AppConfig.getString(AppKeys.privateFlag, "").equals("US"));
        String ip = AppConfig.getString(AppKeys.privateIp, "");
        assertTrue(ip, ip.equals("127.0.0.1") || ip.equals("0:0:0:0:0:0:0:1"));

        host.click(main, R.id.relIp);
        IpDialog dialog = host.top(IpDialog.class);
        assertEquals(ip, text(dialog, R.id.lblTitle));
        host.waitFor(() -> ((ImageView) dialog.findViewById(R.id.imgFlag)).getDrawable() != null);
    }

    /**
     * An http address is not a link the engine accepts, so the attempt is dropped before any
     * server is tried. configV2 stays empty, and the status returns to vpn_disconnect rather than
     * try_again.
     */
    @Test
    public void aLinkTheEngineCannotReadCancelsTheAttempt() throws Exception {
        serve(false, "http://localhost:8089/");
        MainActivity main = start();
        host.click(main, R.id.relAction);
        host.runUntil(() -> AppConfig.appModel != null);
        host.idleFor(Duration.ofSeconds(2));
        assertFalse(main.isConnecting);
        assertEquals("", tried());
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
    }

    /**
     * A second tap while connecting cancels at once. Fifteen seconds later the status still reads
     * vpn_disconnect, so no leftover timer has revived the attempt.
     */
    @Test
    public void tappingAgainWhileConnectingCancels() throws Exception {
        serve(false, "vless://id@localhost:1");
        MainActivity main = start();
        host.click(main, R.id.relAction);
        host.runUntil(() -> !tried().isEmpty());
        host.click(main, R.id.relAction);
        assertFalse(main.isConnecting);
        host.idleFor(Duration.ofSeconds(15));
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
    }

    /**
     * Covers two cancel windows: before the list is requested, and after it is requested but
     * before it arrives. In neither case is any link tried.
     */
    @Test
    public void cancellingBeforeTheServerListArrivesStartsNoServer() throws Exception {
        MainActivity main = start();
        host.click(main, R.id.relAction);
        host.click(main, R.id.relAction); // within the first second
        host.idleFor(Duration.ofMillis(1100));
        Thread.sleep(500);
        host.idleFor(Duration.ofSeconds(2));
        assertEquals("", tried());
        host.click(main, R.id.relAction);
        host.idleFor(Duration.ofSeconds(1)); // the list is asked for
        host.click(main, R.id.relAction);
        Thread.sleep(500);
        host.idleFor(Duration.ofSeconds(2));
        assertEquals("", tried());
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
    }

    /**
     * Two backs destroy the main screen while the list is still on its way; the reply must still
     * be parsed into appModel without crashing.
     */
    @Test
    public void leavingWithBackWhileTheListIsOnItsWayDoesNotCrash() throws Exception {
        MainActivity main = start();
        host.click(main, R.id.relAction);
        host.back();
        host.back();
        assertTrue(main.isDestroyed());
        host.idleFor(Duration.ofMillis(1100));
        Thread.sleep(500);
        host.idleFor(Duration.ofSeconds(1));
        assertTrue(AppConfig.appModel != null);
    }

    /**
     * A cancel followed at once by a new tap starts a fresh ten-second window. Thirteen seconds
     * later the first link is still current, so no timer left from the cancelled attempt has moved
     * on to the second link.
     */
    @Test
    public void aQuickReconnectAfterCancelKeepsItsServerTheFullTenSeconds() throws Exception {
        serve(false, "vless://id@localhost:1", "vless://id@localhost:2");
        MainActivity main = start();
        host.click(main, R.id.relAction);
        host.runUntil(() -> !tried().isEmpty());
        host.click(main, R.id.relAction);
        host.click(main, R.id.relAction);
        host.idleFor(Duration.ofSeconds(13));
        assertEquals(AppConfig.appModel.getData().getConfigsApp().get(0).getConfigContent(), tried());
    }

    /**
     * Waits until the attempt ends on its own. try_again marks a failure, whereas vpn_disconnect
     * marks a cancel.
     */
    private void tapFails(MainActivity main) {
        host.click(main, R.id.relAction);
        host.runUntil(() -> !main.isConnecting);
        assertEquals(main.getString(R.string.try_again), text(main, R.id.lblStatus));
    }

    /**
     * Three kinds of list failure each end an attempt with try_again: no server answering, a body
     * that is not valid JSON, and a valid list with no servers.
     */
    @Test
    public void aFailedUnreadableOrEmptyServerListEndsTheAttempt() throws Exception {
        MainActivity main = start();
        host.stopServer();
        tapFails(main);
        Path file = Files.createTempFile("data", ".json");
        host.serve(Files.write(file, "[".getBytes(StandardCharsets.UTF_8)).toString(), "US");
        tapFails(main);
        serve(false);
        tapFails(main);
    }

    @Test
    public void deniedNotificationsEndTheAttemptAndTheNextTapAsksAgain() {
        host.launch();
        host.acceptPolicies();
        MainActivity main = host.top(MainActivity.class);
        host.click(main, R.id.relAction);
        Intent denied = new Intent() // the system's answer to the prompt
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is delivered as the result of the last externally started request, which is
        // the permission prompt.
        shadowOf(main).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK, denied);
        host.settle();
        // A denial ends the attempt with vpn_disconnect, and the next tap starts connecting again.
        assertFalse(main.isConnecting);
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
        host.click(main, R.id.relAction);
        assertTrue(main.isConnecting);
    }

    @Test
    public void closingTheWaitStopsTheConnection() {
        MainActivity main = start();
        host.connect();
        host.click(main, R.id.imgClose);
        assertFalse(main.isConnected);
        assertEquals("0", AppConfig.getString(AppKeys.vpnStatus, ""));
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
        assertTrue(shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * Returns to the main screen through the report screen's back button. The disconnect dialog's
     * cancel leaves the connection up; its confirm shows the ad (shown) within ten seconds and
     * disconnects, clearing vpnStatus and the notification.
     */
    @Test
    public void disconnectDialogCancelKeepsTheConnectionAndConfirmShowsTheAdAndDisconnects() {
        MainActivity main = start();
        host.connect();
        host.runUntil(() -> host.find(ReportActivity.class) != null);
        host.click(host.top(ReportActivity.class), R.id.imgBack);
        main = host.top(MainActivity.class);
        host.click(main, R.id.relAction);
        host.click(host.top(DisconnectDialog.class), R.id.btnCancel);
        assertTrue(main.isConnected);

        host.click(main, R.id.relAction);
        DisconnectDialog dialog = host.top(DisconnectDialog.class);
        host.click(dialog, R.id.btnSubmit);
        host.idleFor(Duration.ofSeconds(10));
        assertTrue(dialog.shown);
        assertFalse(main.isConnected);
        assertEquals("0", AppConfig.getString(AppKeys.vpnStatus, ""));
        assertEquals(main.getString(R.string.vpn_disconnect), text(main, R.id.lblStatus));
        assertTrue(shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * requestBc at launch needs server data, which exists only after a tap has fetched the list,
     * so the test connects once and then relaunches. On the relaunch the ad is ready, the first
     * tap only shows and consumes it, and the second tap connects.
     */
    @Test
    public void theBeforeConnectAdRequestedAtStartIsShownOnTheFirstTapAndTheNextTapConnects() throws Exception {
        serve(true, "vless://id@localhost:8089");
        MainActivity main = start();
        host.connect();
        host.click(main, R.id.imgClose);
        MainActivity relaunched = (MainActivity) host.relaunch();
        assertTrue(Interstitial.isAvailable(SDKUtils.place_bc));
        host.click(relaunched, R.id.relAction);
        assertTrue(AppConfig.isBeforeConnectShown);
        assertFalse(Interstitial.isAvailable(SDKUtils.place_bc));
        assertFalse(relaunched.isConnecting);
        host.click(relaunched, R.id.relAction);
        host.runUntil(() -> relaunched.isConnected);
    }
}
