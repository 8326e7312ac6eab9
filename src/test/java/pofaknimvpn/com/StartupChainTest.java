/*
 * Tests the dialogs that open on launch (privacy, terms, update, partner ad and rate) and where
 * their buttons lead. The data helper edits the served JSON by plain text replacement and restarts
 * the server, and most tests first run fetch so that a server list is cached. Each button is
 * checked through the data string of the newest intent that Host recorded as leaving the app.
 */
package pofaknimvpn.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.View;

import com.belvetra.org.acts.*;
import com.belvetra.org.cfg.*;
import com.belvetra.org.dlg.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.*;
import java.util.List;

public class StartupChainTest extends AppTest {

    /**
     * Edits come in pairs: text to find, then its replacement. Each pair is applied in order and
     * replaces every occurrence, so the count must be even. The result is written to
     * target/chain.json and served with US as the country.
     */
    private void data(String... edits) throws Exception {
        String s = new String(Files.readAllBytes(Paths.get(Host.DATA)));
        for (int i = 0; i < edits.length; i += 2) s = s.replace(edits[i], edits[i + 1]);
        Files.write(Paths.get("target/chain.json"), s.getBytes());
        host.serve("target/chain.json", "US");
    }

    private String last() {
        // Throws if nothing has been sent outside the app yet.
        List<android.content.Intent> e = host.external;
        return e.get(e.size() - 1).getDataString();
    }

    private void shown(Activity a, int... ids) {
        // Each of the four update-button rows must be visible exactly when its id is listed.
        // Listed ids outside these four have no effect.
        for (int id : new int[]{R.id.relJustGoogle, R.id.relJustDirect, R.id.relTwo, R.id.relCancel}) {
            boolean on = false;
            for (int s : ids) on |= s == id;
            assertEquals(on, a.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void chainRunsPolicyUpdateAdTermsAgainThenRateAtThirdLaunch() {
        host.launch();
        host.click(host.top(PrivacyDialog.class), R.id.btnSubmit);
        // Cancelling the terms makes the chain show them again on the next launch.
        host.click(host.top(TermsDialog.class), R.id.btnCancel);
        MainActivity main = host.top(MainActivity.class);
        host.allowVpn();
        host.click(main, R.id.relAction);
        host.runUntil(() -> AppConfig.appModel != null);
        host.click(main, R.id.relAction);

        // The second launch opens the update dialog with the paired buttons and Cancel. Each
        // button opens its link without closing the dialog.
        UpdateDialog update = (UpdateDialog) host.relaunch();
        shown(update, R.id.relTwo, R.id.relCancel);
        host.click(update, R.id.btnGoogle2);
        assertEquals("market://details?id=pofaknimvpn.com", last());
        host.click(update, R.id.btnDirect2);
        assertEquals("http://localhost:8089/update.apk", last());
        host.back();
        AdsDialog ad = host.top(AdsDialog.class);
        // The texts of the ad dialog's visible TextViews, collected in layout order.
        assertEquals(List.of("A partner app", "Try our partner's app.", "Open", "Cancel"), Host.texts(ad.getWindow().getDecorView()));
        host.click(ad, R.id.btnSubmit);
        assertEquals("market://details?id=org.example.partner", last());
        host.click(ad, R.id.btnCancel);
        // Terms come back after the ad because they were cancelled at first launch.
        host.click(host.top(TermsDialog.class), R.id.btnSubmit);
        host.top(MainActivity.class);

        host.relaunch();
        host.click(host.top(UpdateDialog.class), R.id.relCancel);
        host.back();
        RateDialog rate = host.top(RateDialog.class);
        // At the third launch three likes close the rate dialog. rateStatus stays true and
        // rateCount is stored as 0; the default of -1 makes sure a value was written.
        host.click(rate, R.id.animLike3);
        host.top(MainActivity.class);
        assertTrue(AppConfig.getBoolean(AppKeys.rateStatus, true));
        assertEquals(0, AppConfig.getInt(AppKeys.rateCount, -1));
    }

    @Test
    public void forcedUpdateShowsStoreButtonOnlyCannotBeLeftAndBlocksConnect() throws Exception {
        // UpdateButton 1 with isForce true. The connect tap after fetch must open an update dialog
        // that back cannot close and that offers only the store button, and no connection starts.
        data("\"UpdateButton\": 3", "\"UpdateButton\": 1", "\"isForce\": false", "\"isForce\": true");
        MainActivity main = host.fetch();
        host.click(main, R.id.relAction);
        UpdateDialog update = host.top(UpdateDialog.class);
        shown(update, R.id.relJustGoogle);
        host.back();
        assertSame(update, host.top(UpdateDialog.class));
        host.click(update, R.id.btnGooglePlay_1);
        assertEquals("market://details?id=pofaknimvpn.com", last());
        assertFalse(main.isConnecting);
    }

    @Test
    public void optionalUpdateShowsDirectButtonAndCancelGoesOnToTheAd() throws Exception {
        // UpdateButton 2 gives the direct-download row plus Cancel, and Cancel moves on to the
        // partner ad.
        data("\"UpdateButton\": 3", "\"UpdateButton\": 2");
        host.fetch();
        Activity update = host.relaunch();
        shown(update, R.id.relJustDirect, R.id.relCancel);
        host.click(update, R.id.btnDirect);
        assertEquals("http://localhost:8089/update.apk", last());
        host.click(update, R.id.relCancel);
        host.top(AdsDialog.class);
    }

    private AdsDialog ad(String... edits) throws Exception {
        // Applies the edits, caches the list, relaunches and backs out of the update dialog, which
        // leaves the partner ad on top.
        data(edits);
        host.fetch();
        host.relaunch();
        host.back();
        return host.top(AdsDialog.class);
    }

    @Test
    public void adOpenAppShowsBannerAndCloses() throws Exception {
        // The open_app action with a banner that points at one of the app's own drawables. Tapping
        // the banner finishes the dialog and sends nothing outside the app.
        AdsDialog ad = ad("open_market", "open_app", "\"banner\": \"\"", "\"banner\": \"android.resource://pofaknimvpn.com/drawable/us\"");
        host.waitFor(() -> ad.imgAds.getDrawable() != null);
        int opened = host.external.size();
        host.click(ad, R.id.imgAds);
        assertTrue(ad.isFinishing());
        assertEquals(opened, host.external.size());
    }

    @Test
    public void adOpenWebsiteClosesAndOpensTheTarget() throws Exception {
        // The open_website action with a web address as target. Tapping the title closes the
        // dialog and opens that address.
        AdsDialog ad = ad("open_market", "open_website", "org.example.partner", "http://example.org/");
        host.click(ad, R.id.lblTitle);
        assertTrue(ad.isFinishing());
        assertEquals("http://example.org/", last());
    }

    @Test
    public void adUnknownActionDoesNothingAndBackCloses() throws Exception {
        // An action the dialog does not know: tapping does nothing, and back still closes it.
        AdsDialog ad = ad("open_market", "open_moon");
        int opened = host.external.size();
        host.click(ad, R.id.lblDesc);
        assertSame(ad, host.top(AdsDialog.class));
        assertEquals(opened, host.external.size());
        host.back();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void withoutAStoreAppTheAdAndTheRatingOpenTheStoreWebPage() {
        host.fetch();
        // Only a browser for https views is registered. With activity checks on, a market link has
        // no handler and the app must fall back to the store web page.
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, web);
        shadowOf(host.app).checkActivities(true); // a start nothing handles throws, as on a device
        // With isGoogleRated set, a high rating opens the store page instead of the review flow
        // tested below.
        AppConfig.putBoolean(AppKeys.isGoogleRated, true); // as after a rating on the report screen
        host.relaunch();
        host.back();
        AdsDialog ad = host.top(AdsDialog.class);
        host.click(ad, R.id.btnSubmit);
        assertEquals("https://play.google.com/store/apps/details?id=org.example.partner", last());
        host.click(ad, R.id.btnCancel);
        // On this launch the two backs pass the update and ad dialogs, reaching the rate dialog.
        host.relaunch();
        host.back();
        host.back();
        host.click(host.top(RateDialog.class), R.id.animLike5);
        assertEquals("https://play.google.com/store/apps/details?id=pofaknimvpn.com", last());
    }

    @Test
    public void highRateAsksForThePlayReview() {
        host.fetch();
        // The second launch is dismissed back to the main screen; only the third launch brings the
        // rate dialog.
        host.relaunch();
        host.back();
        host.back();
        host.top(MainActivity.class);
        host.relaunch();
        host.back();
        host.back();
        RateDialog rate = host.top(RateDialog.class);
        host.click(rate, R.id.animLike4);
        assertTrue(rate.isFinishing());
        assertFalse(AppConfig.getBoolean(AppKeys.rateStatus, true));
        // isGoogleRated is set asynchronously after the dialog closes, so the test waits for it in
        // real time.
        host.waitFor(() -> AppConfig.getBoolean(AppKeys.isGoogleRated, false));
    }

    @Test
    public void onceRatedOnTheReportHighRateOpensTheStorePage() throws Exception {
        // Changing Update from 2 to 1 shortens the chain: one back is taken after the second
        // launch, and the third launch opens RateDialog straight away.
        data("\"Update\": 2", "\"Update\": 1");
        host.fetch();
        host.allowVpn();
        host.connect();
        host.runUntil(() -> host.find(ReportActivity.class) != null);
        host.click(host.top(ReportActivity.class), R.id.animLike5);
        host.waitFor(() -> AppConfig.getBoolean(AppKeys.isGoogleRated, false));
        host.back();
        host.relaunch();
        host.back();
        host.relaunch();
        host.click(host.top(RateDialog.class), R.id.animLike5);
        assertEquals("market://details?id=pofaknimvpn.com", last());
        assertFalse(AppConfig.getBoolean(AppKeys.rateStatus, true));
    }
}
