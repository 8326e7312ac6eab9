/*
 * Tests the report screen that opens after a connection: server name, flag and elapsed time, the
 * like animations and rating, the reward dialog and its rewarded ad, and the interstitial shown
 * after connecting. Some tests rewrite the served data file to drop the ad id or the country
 * codes, and restart the server before connecting. The tests mix real-time waits (image loading,
 * network threads, the wall clock) with virtual looper time, which drives the screen's timers.
 */
package pofaknimvpn.com;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.belvetra.org.acts.MainActivity;
import com.belvetra.org.acts.ReportActivity;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.cfg.AppKeys;
import com.belvetra.org.utl.SDKUtils;
import com.bumptech.glide.request.Request;
import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.ads.Interstitial;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

public class ReportTest extends AppTest {

    /**
     * Fresh start: accepts the policies and grants notifications and the VPN in advance so that
     * connecting asks nothing, then taps power and waits for isConnected.
     */
    private void connect() {
        host.launch();
        host.acceptPolicies();
        host.allowVpn();
        host.connect();
    }

    private ReportActivity report() {
        // The report appears asynchronously after connecting, so virtual time runs in 100 ms steps
        // until the report is on the stack. top(ReportActivity.class) then also asserts that it is
        // the top activity.
        host.runUntil(() -> host.find(ReportActivity.class) != null);
        return host.top(ReportActivity.class);
    }

    private static int pixel(ImageView v) {
        // The cast requires the view to hold a BitmapDrawable, which is the case once Glide has
        // set the loaded image.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static String hms(long s) {
        // Hours wrap at 24. For example, 3725 s gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 %
        // 60 = 5, which formats as 01:02:05.
        return String.format("%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
    }

    @Test
    public void reportShowsServerFlagAndTimeLikesRateThenBackArrowReturnsConnected() throws Exception {
        connect();
        ReportActivity r = report();
        assertEquals("Germany", text(r, R.id.lblLocation));
        ImageView flag = r.findViewById(R.id.imgFlag);
        // The flag loads on another thread, so the test polls in real time until the centre pixel
        // takes the expected value.
        host.waitFor(() -> pixel(flag) == 0xffd32f2f); // de.png
        Thread.sleep(1100); // the time label reads the wall clock
        host.idleFor(Duration.ofSeconds(2));
        // Elapsed seconds are taken from the stored timeStamp and the wall clock. The label may
        // still show the previous second, so s and s - 1 are both accepted, and s < 60 checks that
        // the stamp is recent.
        long s = (System.currentTimeMillis() - Long.parseLong(AppConfig.getString(AppKeys.timeStamp, "0"))) / 1000;
        String time = text(r, R.id.lblTime);
        assertTrue(time, s < 60 && (time.equals(hms(s)) || time.equals(hms(s - 1))));
        for (int id : new int[]{R.id.animLike1, R.id.animLike2, R.id.animLike3, R.id.animLike4, R.id.animLike5}) {
            LottieAnimationView like = r.findViewById(id);
            // Each like animation is made visible at drawable level, and the test then waits in
            // real time until it runs.
            like.getDrawable().setVisible(true, false);
            host.waitFor(like::isAnimating);
        }
        // Four likes only store isGoogleRated and open nothing outside the app. Five likes open
        // the app's store page.
        host.click(r, R.id.animLike4);
        assertTrue(AppConfig.getBoolean(AppKeys.isGoogleRated, false));
        assertTrue(host.external.isEmpty());
        host.click(r, R.id.animLike5);
        assertEquals("market://details?id=pofaknimvpn.com", host.external.get(0).getDataString());

        assertEquals(View.VISIBLE, r.findViewById(R.id.imgBack).getVisibility());
        // The back arrow must return to a main screen that is still connected, with isBackToMain
        // set.
        host.click(r, R.id.imgBack);
        MainActivity main = host.top(MainActivity.class);
        assertTrue(AppConfig.isBackToMain && main.isConnected);
        assertEquals(main.getString(R.string.vpn_connected), text(main, R.id.lblStatus));
    }

    @Test
    public void rewardDialogClosesOnBackAndTheAdIsShownFromTheFifthTick() {
        connect();
        ReportActivity r = report();
        View dialog = r.findViewById(R.id.dialogReward);
        // The reward dialog is a view inside the activity. Back hides that view and leaves the
        // report on top rather than finishing it.
        host.click(r, R.id.relBtnReward);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        host.back();
        assertEquals(View.GONE, dialog.getVisibility());
        assertSame(r, host.top());
        host.click(r, R.id.relBtnReward);
        host.click(r, R.id.btnWatch);
        assertTrue(showedToast("Dtr Reward loaded"));
        // At 3 s after Watch the label is unchanged. By 4 s the ad has shown, the done label is
        // set and the dialog view is gone.
        host.idleFor(Duration.ofSeconds(3));
        assertEquals(r.getString(R.string.btn_reward), text(r, R.id.lblReward));
        host.idleFor(Duration.ofSeconds(1));
        assertTrue(AppConfig.isRewardedShow);
        assertEquals(r.getString(R.string.btn_reward_done), text(r, R.id.lblReward));
        assertEquals(View.GONE, dialog.getVisibility());
    }

    @Test
    public void afterHomeAndBackTheRewardIsStillShown() {
        connect();
        ReportActivity r = report();
        // homeAndBack stops and restarts the report. The reward flow must still complete within
        // the same 4 s afterwards.
        host.homeAndBack();
        host.click(r, R.id.relBtnReward);
        host.click(r, R.id.btnWatch);
        host.idleFor(Duration.ofSeconds(4));
        assertTrue(AppConfig.isRewardedShow);
        assertEquals(r.getString(R.string.btn_reward_done), text(r, R.id.lblReward));
    }

    @Test
    public void anAfterConnectAdFilledAfterTheLastTickIsShownAndLeadsToTheReport() throws Exception {
        Path data = Paths.get("target/no-dtid.json");
        // Removes the DtID entry from the served data, by plain text replacement into a copy under
        // target. The server is restarted with US as the reported country.
        Files.writeString(data, Files.readString(Paths.get(Host.DATA)).replace("\"DtID\": \"stand-in-app\",", ""));
        host.serve(data.toString(), "US");
        connect();
        // The progress bar sits on whatever screen is on top after connecting.
        ProgressBar wait = host.top().findViewById(R.id.progressBar);
        host.runUntil(() -> wait.getProgress() == 100); // the 13th tick, at 12 s
        // For 2.4 s after the bar fills, no report has opened.
        host.idleFor(Duration.ofMillis(2400));
        assertNull(host.find(ReportActivity.class));
        // Starting FairBid and requesting the after-connect placement now stands for a late fill.
        // Within a second the interstitial must show, and the report must follow.
        FairBid.configureForAppId("late").start(host.top()); // the network fills late
        Interstitial.request(SDKUtils.place_ac);
        host.idleFor(Duration.ofSeconds(1));
        assertTrue(SDKUtils.isReportFullShown);
        report();
    }

    @Test
    public void withoutAdIdTheRewardRetriesOnceAndEndsAtFifteenSecondsOrOnBack_flaglessCodeShowsFast() throws Exception {
        Path data = Paths.get("target/no-dtid.json");
        // Besides dropping DtID, every quoted DE and NL in the data becomes XX, so the server's
        // code has no matching flag image.
        Files.writeString(data, Files.readString(Paths.get(Host.DATA)).replace("\"DtID\": \"stand-in-app\",", "").replaceAll("\"(DE|NL)\"", "\"XX\""));
        host.serve(data.toString(), "US");
        connect();
        ReportActivity r = report();
        host.click(r, R.id.relBtnReward);
        host.click(r, R.id.btnWatch);
        // The ad fails within 2 s. The reward button is still visible at 14 s, and by 15 s it is
        // gone with the disabled label.
        host.idleFor(Duration.ofSeconds(2));
        assertTrue(showedToast("Dtr Reward failed"));
        host.idleFor(Duration.ofSeconds(12));
        assertEquals(View.VISIBLE, r.findViewById(R.id.relBtnReward).getVisibility());
        host.idleFor(Duration.ofSeconds(1));
        assertEquals(r.getString(R.string.btn_reward_disable), text(r, R.id.lblReward));
        assertEquals(View.GONE, r.findViewById(R.id.relBtnReward).getVisibility());
        ImageView flag = r.findViewById(R.id.imgFlag);
        // Glide keeps its request as a tag on the view. Waiting until that request stops ensures
        // the final image is in place before its pixel is read.
        Request load = (Request) flag.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        host.waitFor(() -> !load.isRunning());
        assertEquals(0xfffdd835, pixel(flag)); // ic_fast.png

        // On the next report, pressing back right after Watch ends the reward at once, and the
        // report stays on top.
        host.relaunch();
        r = report();
        host.click(r, R.id.relBtnReward);
        host.click(r, R.id.btnWatch);
        host.back();
        assertEquals(r.getString(R.string.btn_reward_disable), text(r, R.id.lblReward));
        assertEquals(View.GONE, r.findViewById(R.id.relBtnReward).getVisibility());
        assertSame(r, host.top());
    }

    @Test
    public void afterConnectAdLeftUnshownIsShownOnceByTheNextReport() {
        connect();
        host.idleFor(Duration.ofSeconds(2));
        // Two seconds after connecting, the after-connect interstitial is loaded but has not been
        // shown.
        assertTrue(Interstitial.isAvailable(SDKUtils.place_ac));
        host.relaunch();
        // The next report shows that leftover ad once, so it is no longer available.
        ReportActivity r = report();
        assertTrue(SDKUtils.isReportFullShown);
        assertFalse(Interstitial.isAvailable(SDKUtils.place_ac));
        host.click(r, R.id.imgBack);
        // After 16 s on the main screen, the connection must still hold.
        host.idleFor(Duration.ofSeconds(16));
        assertTrue(host.top(MainActivity.class).isConnected);
    }
}
