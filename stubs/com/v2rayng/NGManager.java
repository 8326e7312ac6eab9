package com.v2rayng;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the VPN engine library: not a VPN. Starting opens a TCP connection to the link's
 * server; when it connects the engine counts as running. It reports its state with the library's
 * broadcast codes: 31 running, 32 failed to start, 41 stopped, 12 not running.
 */
public class NGManager {

    public static final NGManager INSTANCE = new NGManager();

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "engine";
    private static final int CONNECT_TIMEOUT = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private int job;
    private boolean running;

    // Answers the app's MSG_REGISTER_CLIENT with the engine's state.
    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(NGConst.BC_ACTION, 0) == NGConst.MSG_REGISTER_CLIENT) {
                broadcast(running ? 31 : 12);
            }
        }
    };

    public void startV2Ray(Context ctx, String link) {
        bind(ctx);
        int startJob = ++job;
        running = false;
        notify(NGParser.prefs(context).getString(NGParser.CONNECTING_DESC, ""));
        InetSocketAddress server = NGParser.server(link);
        new Thread(() -> {
            boolean connected = false;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server.getHostString(), server.getPort()), CONNECT_TIMEOUT);
                connected = true;
            } catch (Exception ignored) {
            }
            boolean result = connected;
            mainHandler.post(() -> {
                if (startJob != job) {
                    return;
                }
                running = result;
                if (result) {
                    notify(NGParser.prefs(context).getString(NGParser.CONNECTED_TO_DESC, ""));
                }
                broadcast(result ? 31 : 32);
            });
        }).start();
    }

    public void stopV2Ray(Context ctx) {
        bind(ctx);
        stopJob();
        if (running) {
            running = false;
            broadcast(41);
            cancelNotification();
        }
    }

    // Cancels a start that has not finished yet.
    public void stopJob() {
        job++;
    }

    public void cancelNotification() {
        if (context != null) {
            context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        }
    }

    private void bind(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (context != app) {
            context = app;
            IntentFilter filter = new IntentFilter(NGConst.BROADCAST_ACTION_SERVICE);
            context.registerReceiver(serviceReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    private void notify(String text) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, NGConst.APP_NAME, NotificationManager.IMPORTANCE_LOW));
        manager.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(NGConst.APP_NAME)
                .setContentText(text)
                .setOngoing(true)
                .build());
    }

    private void broadcast(int code) {
        Intent intent = new Intent(NGConst.BROADCAST_ACTION_ACTIVITY);
        intent.putExtra(NGConst.BC_ACTION, code);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
