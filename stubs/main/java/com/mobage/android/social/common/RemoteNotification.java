/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): remote notifications: sending succeeds, the enabled flag is kept, and a notification sent to the local user is received at once by the listener.
 */
package com.mobage.android.social.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mobage.android.Mobage;

public final class RemoteNotification {
    private static RemoteNotificationListener listener;
    private static boolean enabled = true;

    private RemoteNotification() {
    }

    public interface RemoteNotificationListener {
        void handleReceive(Context context, Intent intent);
    }

    public interface OnSendComplete {
        void onSuccess(RemoteNotificationResponse response);

        void onError(com.mobage.android.Error error);
    }

    public interface OnSetRemoteNotificationsEnabledComplete {
        void onSuccess();

        void onError(com.mobage.android.Error error);
    }

    public interface OnGetRemoteNotificationsEnabledComplete {
        void onSuccess(boolean enabled);

        void onError(com.mobage.android.Error error);
    }

    public static void setListener(RemoteNotificationListener l) {
        listener = l;
    }

    public static void send(String userId, RemoteNotificationPayload payload, OnSendComplete complete) {
        complete.onSuccess(new RemoteNotificationResponse(userId));
        Context context = Mobage.currentActivity();
        if (enabled && listener != null && context != null
                && userId.equals(System.getProperty("mobage.standin.userId", "1000"))) {
            listener.handleReceive(context, new Intent().putExtra("message", payload.getMessage()));
        }
    }

    public static void setRemoteNotificationsEnabled(boolean value, OnSetRemoteNotificationsEnabledComplete complete) {
        enabled = value;
        complete.onSuccess();
    }

    public static void getRemoteNotificationsEnabled(OnGetRemoteNotificationsEnabledComplete complete) {
        complete.onSuccess(enabled);
    }

    public static RemoteNotificationPayload extractPayloadFromIntent(Intent intent) {
        return new RemoteNotificationPayload(intent.getStringExtra("message"));
    }

    public static void displayStatusBarNotification(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }
}
