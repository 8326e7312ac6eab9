/*
 * Tests the main screen's menu and the flows it leads to: language, sharing, the privacy dialog,
 * the rooted-device guard, reopening while connected, and back-to-exit. Each test drives the app
 * through Host, which opens every activity a click starts before returning. The tests then check
 * the activity stack, the intents sent to other apps, the layout direction, notification text or
 * stored settings.
 */
package pofaknimvpn.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;

import com.belvetra.org.acts.*;
import com.belvetra.org.cfg.*;
import com.belvetra.org.dlg.*;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.time.Duration;

public class MenuTest extends AppTest {

    /**
     * Launches from the splash screen and submits the privacy dialog, then the terms dialog.
     * top(MainActivity.class) then asserts that the main screen is on top and returns it.
     */
    private MainActivity start() {
        host.launch();
        host.acceptPolicies();
        return host.top(MainActivity.class);
    }

    // The _rtl layouts wrap the plain one, whose root then is not the content view's child.
    private static boolean rtl(Activity a, int root) {
        // With the plain layout the root's parent is the content frame, so the ids match and this
        // returns false.
        return ((View) a.findViewById(root).getParent()).getId() != android.R.id.content;
    }

    @Test
    public void privacyFromTheMenuLeadsToTerms() {
        // The privacy entry must reopen PrivacyDialog, and its submit must lead on to TermsDialog.
        // acceptPolicies asserts both in that order, and afterwards the main screen must be on top
        // again.
        host.click(start(), R.id.relPrivacy);
        host.acceptPolicies();
        host.top(MainActivity.class);
    }

    @Test
    public void shareOpensAChooserWithAppAndPackageName() {
        host.click(start(), R.id.relShare);
        // The chooser is the first intent Host recorded as leaving the app's package. The shared
        // text is carried by the target intent wrapped inside it, not by the chooser itself.
        Intent chooser = host.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String share = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(share, share.contains("Secure VPN") && share.contains("pofaknimvpn.com"));
    }

    @Test
    public void farsiTurnsScreensAndNotificationPersianAndEnglishTurnsThemBack() {
        // fetch caches a server list, so that the relaunch further down runs the startup chain
        // again.
        MainActivity main = host.fetch();
        host.click(main, R.id.relLang);
        host.click(host.top(LanguageDialog.class), R.id.relFarsi);
        main = host.top(MainActivity.class);
        assertTrue(rtl(main, R.id.parentRoot));
        assertEquals("زبان", text(main, R.id.relLang));

        // On relaunch the update dialog comes first. The two backs close it and the ad dialog that
        // follows it, which leaves the main screen ready to connect.
        assertTrue(host.relaunch() instanceof UpdateDialog);
        host.back();
        host.back();
        host.allowVpn();
        host.connect();
        // The first posted notification must carry the chosen language in both title and text. The
        // country name in the text stays as served.
        Notification n = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("وی پی ان امن", shadowOf(n).getContentTitle());
        assertEquals("به کشور Germany متصل شد", shadowOf(n).getContentText());
        // The report screen opens on its own after connecting, so virtual time runs in steps until
        // Host has it on the stack.
        host.runUntil(() -> host.find(ReportActivity.class) != null);
        ReportActivity report = host.top(ReportActivity.class);
        assertTrue(rtl(report, R.id.rootView));
        assertEquals("بازگشت", text(report, R.id.imgBack));

        // Back from the report returns to the main screen, where switching to English must drop
        // the wrapped layout and restore the English label.
        host.back();
        host.click(host.top(MainActivity.class), R.id.relLang);
        host.click(host.top(LanguageDialog.class), R.id.relEnglish);
        main = host.top(MainActivity.class);
        assertFalse(rtl(main, R.id.parentRoot));
        assertEquals("Language", text(main, R.id.relLang));
    }

    @Test
    public void rootedDeviceOpensOnlyRootDialogWhoseButtonClosesTheApp() {
        // The "test-keys" build tag makes the device count as rooted. The launch must then stop at
        // RootDialog, with no main screen beneath it and no rate count stored.
        ShadowBuild.setTags("test-keys");
        host.launch();
        RootDialog root = host.top(RootDialog.class);
        assertNull(host.find(MainActivity.class));
        assertEquals(0, AppConfig.getInt(AppKeys.rateCount, 0));
        host.click(root, R.id.relGotIT);
        // Checked on the dialog itself, because settle has already taken the finished dialog off
        // Host's stack.
        assertTrue(root.isFinishing());
    }

    @Test
    public void reopenWhileConnectedSkipsStartupDialogsAndConnectDialogHandsOnToTheReport() {
        host.fetch();
        host.allowVpn();
        host.connect();
        host.relaunch();
        ConnectDialog dialog = host.top(ConnectDialog.class);
        // Only the main screen and ConnectDialog are open, so the privacy, terms, update and ad
        // dialogs were all skipped.
        assertEquals(2, host.screens().size());
        MainActivity main = host.find(MainActivity.class);
        assertTrue(main.isConnected);
        assertEquals(main.getString(R.string.vpn_connected), text(main, R.id.lblStatus));
        // The dialog survives 4 s of virtual time and finishes within the next second, after which
        // the report must be on top.
        host.idleFor(Duration.ofSeconds(4));
        assertFalse(dialog.isFinishing());
        host.idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isFinishing());
        host.top(ReportActivity.class);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = start();
        // The first back only shows the exit toast. After 2.1 s that window has passed, so the
        // next back shows the toast again and only the third back, coming at once, finishes the
        // screen.
        host.back();
        assertEquals(main.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        host.idleFor(Duration.ofMillis(2100));
        host.back();
        assertFalse(main.isFinishing());
        host.back();
        assertTrue(main.isFinishing());
    }
}
