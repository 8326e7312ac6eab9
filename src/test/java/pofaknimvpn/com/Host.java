package pofaknimvpn.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetra.org.acts.MainActivity;
import com.belvetra.org.acts.SplashActivity;
import com.belvetra.org.cfg.AppConfig;
import com.belvetra.org.dlg.PrivacyDialog;
import com.belvetra.org.dlg.TermsDialog;
import com.belvetra.org.utl.SDKUtils;
import com.fyber.fairbid.FairBid;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.v2rayng.NGManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Plays the device for the tests: runs the API server stand-in, starts the app from its launcher,
 * opens each activity the app starts (a dialog over its caller, a screen in place of it), hands
 * results back, and keeps intents for other apps in {@link #external}.
 */
public class Host {

    public static final String DATA = "stubs/apiserver/data.json";

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> external = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();
    private ApiServer server;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Activity caller;
        boolean stopped;
    }

    /** Serves the data file on the port of the app's api_url setting, the IP service answering countryCode. */
    public Host serve(String dataFile, String countryCode) throws Exception {
        stopServer();
        long end = System.nanoTime() + Duration.ofMinutes(3).toNanos();
        while (server == null) {
            try {
                server = new ApiServer(URI.create(app.getString(R.string.api_url)).getPort(), Paths.get(dataFile), countryCode);
            } catch (BindException e) { // another run holds the port: wait for it
                if (System.nanoTime() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        server.start();
        return this;
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public Activity launch() {
        open(new Intent(app, SplashActivity.class), -1, null, true);
        settle();
        return top();
    }

    /** The user closes every screen and starts the app again (its process lives on). */
    public Activity relaunch() {
        for (Activity screen : screens()) {
            screen.finish();
        }
        settle();
        return launch();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        settle();
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on top: " + (top == null ? null : top.getClass().getSimpleName()) + ", not " + type.getSimpleName());
        }
        return (T) top;
    }

    /** The open activities, the top last. */
    public List<Activity> screens() {
        List<Activity> screens = new ArrayList<>();
        for (Entry entry : stack) {
            screens.add(entry.controller.get());
        }
        return screens;
    }

    public <T extends Activity> T find(Class<T> type) {
        for (Entry entry : stack) {
            if (type.isInstance(entry.controller.get())) {
                return type.cast(entry.controller.get());
            }
        }
        return null;
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The user leaves with Home and comes back to the top activity. */
    public void homeAndBack() {
        stack.get(stack.size() - 1).controller.userLeaving().pause().stop().restart().resume();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    public void acceptPolicies() {
        click(top(PrivacyDialog.class), R.id.btnSubmit);
        click(top(TermsDialog.class), R.id.btnSubmit);
    }

    /** Grants what the top activity last asked for, and tells it so. */
    public void grantRequestedPermission() {
        PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The user allows the VPN on the system's consent screen. */
    public void consentVpn() {
        ShadowVpnService.setPrepareResult(null);
        answer(Activity.RESULT_OK);
    }

    /** Notifications and the VPN are allowed already, so connecting asks nothing. */
    public void allowVpn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowVpnService.setPrepareResult(null);
    }

    /** From the main screen with the VPN allowed: taps the power button and waits for the connection. */
    public MainActivity connect() {
        MainActivity main = top(MainActivity.class);
        click(main, R.id.relAction);
        runUntil(() -> main.isConnected);
        return main;
    }

    /** From a fresh start: accepts the policies, taps connect to fetch (and cache) the server list, taps again to cancel. */
    public MainActivity fetch() {
        launch();
        acceptPolicies();
        allowVpn();
        MainActivity main = top(MainActivity.class);
        click(main, R.id.relAction);
        runUntil(() -> AppConfig.appModel != null);
        click(main, R.id.relAction);
        return main;
    }

    /** Answers the newest request the top activity made to another app. */
    public void answer(int resultCode) {
        Intent intent = external.get(external.size() - 1);
        shadowOf(top()).receiveResult(intent, resultCode, null);
        settle();
    }

    /** Lets virtual time pass, running what falls due. */
    public void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Waits in real time (network, engine threads) until the condition holds. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    /** Lets virtual time pass in small steps while real threads (network, engine) work, until the condition holds. */
    public void runUntil(BooleanSupplier condition) {
        waitFor(() -> {
            idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper, opens started activities and closes finished ones until nothing changes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            List<IntentForResult> started = new ArrayList<>(); // Robolectric hands them back last first
            for (IntentForResult next; top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; started.add(0, next)) {
                shadowOf(app).getNextStartedActivity();
            }
            Activity caller = top();
            for (IntentForResult next : started) { // as on a device: in the order started, before the looper goes on
                open(next.intent, next.requestCode, caller, next == started.get(started.size() - 1));
            }
            changed = !started.isEmpty() || closeFinished();
        }
    }

    private void open(Intent intent, int requestCode, Activity caller, boolean resume) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
            if (type.isInstance(stack.get(i).controller.get())) { // as on a device: it and those above it close
                stack.subList(i, stack.size()).forEach(entry -> entry.controller.get().finish());
                break;
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        Entry entry = new Entry();
        entry.controller = Robolectric.buildActivity(type, intent);
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.caller = caller;
        stack.add(entry);
        entry.controller.create();
        if (!entry.controller.get().isFinishing()) {
            entry.controller.start().postCreate(null);
            if (resume) { // as on a device, one started together with the activity that covers it is not resumed
                entry.controller.resume();
            }
            entry.controller.visible();
        }
        if (below != null && !below.stopped && !type.getSimpleName().endsWith("Dialog")) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private boolean closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (!entry.stopped) {
                entry.controller.pause();
            }
            if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isFinishing()) {
                shadowOf(entry.caller).callOnActivityResult(entry.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry top = stack.get(stack.size() - 1);
                if (top.stopped) {
                    top.controller.restart();
                    top.stopped = false;
                }
                top.controller.resume();
            }
            if (!entry.stopped) {
                entry.controller.stop();
            }
            entry.controller.destroy();
            return true;
        }
        return false;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Ends the test's run: stops the server and the engine and clears the state a process would lose. */
    public void shutDown() throws Exception {
        stopServer();
        NGManager.INSTANCE.stopJob();
        reset(NGManager.INSTANCE, "running", false);
        reset(NGManager.INSTANCE, "context", null);
        for (Class<?> type : new Class<?>[]{AppConfig.class, SDKUtils.class, FairBid.class, Interstitial.class, Rewarded.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
                } else if (field.getName().equals("placements")) {
                    Field filled = field.get(null).getClass().getDeclaredField("filled");
                    filled.setAccessible(true);
                    ((Collection<?>) filled.get(field.get(null))).clear();
                }
            }
        }
    }

    private static void reset(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
