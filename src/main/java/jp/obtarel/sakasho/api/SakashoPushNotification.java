/*
 * Static entry points for push notifications, which turn each OnSuccess/OnError pair into one
 * SuccessErrorCallbackAdapter and forward the request to PushNotification. Registration, status
 * checks and sending all report their outcome through that adapter, so callers get results only
 * asynchronously through the two callbacks. The three send methods report a null payload through
 * ErrorDispatcher on the same adapter instead of throwing. Otherwise they unpack the payload into
 * PushNotification's long positional argument lists. Incoming pushes reach the host through a
 * PushNotificationListener, which is wrapped in a PushNotificationAdapter before PushNotification
 * sees it.
 */
package jp.obtarel.sakasho.api;

import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;

import unnamed.ErrorCode;
import unnamed.ErrorDispatcher;
import unnamed.PushNotification;
import unnamed.PushNotificationAdapter;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoPushNotification {

    /**
     * Private so the class serves only as a holder of static methods.
     */
    private SakashoPushNotification() {
    }

    public static void setListener(PushNotificationListener listener) {
        // Only the adapter wrapping the listener is handed on, never the caller's listener object
        // itself.
        PushNotification.setListener(new PushNotificationAdapter(listener));
    }

    public static void onNewIntent(Intent intent) {
        // The intent goes on unchanged and no check on its action is made here.
        PushNotification.onNewIntent(intent);
    }

    public static void blockPushNotifications(OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
        // Blocking maps to unregistering the device, and acceptPushNotifications maps to
        // registering it.
        PushNotification.unregister(callback);
    }

    public static void acceptPushNotifications(OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
        PushNotification.register(callback);
    }

    public static void getPushNotificationStatus(OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);
        // The status result arrives as the string passed to onSuccess.
        PushNotification.checkStatus(callback);
    }

    /**
     * Only the payload is checked here; playerIds goes on to sendPushToIds as given, including
     * null or empty.
     */
    public static void sendPushNotification(int[] playerIds, SakashoPushNotificationPayload payload, OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);

        // The adapter is built before this check so that a null payload still reaches the caller's
        // onError, with ILLEGAL_ARGUMENT and no detail.
        if (payload == null) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // The arguments are positional, with the message and time to live first, then the iOS
        // fields, then the Android fields, extras and the callback. Several getters share a type,
        // so changing their order would still compile while sending the wrong values.
        PushNotification.sendPushToIds(playerIds,
                payload.getMessage(),
                payload.getTimeToLive(),
                payload.getIOSCategory(),
                payload.getIOSBadgeNumber(),
                payload.getIOSSoundPath(),
                payload.getAndroidMessageTitle(),
                payload.getAndroidCollapseKey(),
                payload.getAndroidLargeIconName(),
                payload.getAndroidLargeIconUrl(),
                payload.getAndroidSmallIconName(),
                payload.getExtras(),
                callback);
    }

    /**
     * Same flow as sendPushNotification, but without target ids; the recipients depend only on
     * which PushNotification method is called.
     */
    public static void sendPushNotificationToFriends(SakashoPushNotificationPayload payload, OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);

        if (payload == null) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        PushNotification.sendPushToFriends(payload.getMessage(), payload.getTimeToLive(),
                payload.getIOSCategory(),
                payload.getIOSBadgeNumber(),
                payload.getIOSSoundPath(),
                payload.getAndroidMessageTitle(),
                payload.getAndroidCollapseKey(),
                payload.getAndroidLargeIconName(),
                payload.getAndroidLargeIconUrl(),
                payload.getAndroidSmallIconName(),
                payload.getExtras(),
                callback);
    }

    public static void sendPushNotificationToAllUsers(SakashoPushNotificationPayload payload, OnSuccess onSuccess, OnError onError) {
        SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(onSuccess, onError);

        if (payload == null) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        PushNotification.sendPushToAll(payload.getMessage(), payload.getTimeToLive(),
                payload.getIOSCategory(),
                payload.getIOSBadgeNumber(),
                payload.getIOSSoundPath(),
                payload.getAndroidMessageTitle(),
                payload.getAndroidCollapseKey(),
                payload.getAndroidLargeIconName(),
                payload.getAndroidLargeIconUrl(),
                payload.getAndroidSmallIconName(),
                payload.getExtras(),
                callback);
    }

// --------------------------------------------------------------------------------
// Types
// --------------------------------------------------------------------------------

    public static interface PushNotificationListener {
        /**
         * Each receive callback takes the payload plus a Context, and the foreground or background
         * one is chosen by whether the app is active.
         */
        public void onForegroundReceived(Context context, SakashoPushNotificationPayload payload);

        public void onBackgroundReceived(Context context, SakashoPushNotificationPayload payload);

        /**
         * Unlike the receive callbacks, this one gets no Context.
         */
        public void onNewIntent(SakashoPushNotificationPayload payload);
    }
}
