/*
 * Broadcast receiver that sorts C2DM intents into registration results and incoming messages. A
 * registration id is stored through PushRegistration, while a message goes to a static listener.
 * The static active flag, set by the host through setActive, decides whether that listener gets
 * the foreground or the background callback. Notification taps come back through the static
 * onNewIntent, which uses the same static listener. Because the listener and the flag are static,
 * they are shared by every receiver instance.
 */
package jp.obtarel.sakasho.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.core.kokuryu.SakashoPushNotificationListener;

import unnamed.PushNotificationReceiver;
import unnamed.PushRegistration;

/**
 * {@link BroadcastReceiver} for receiving C2DM messages.
 */
public final class SakashoPushNotificationReceiver extends BroadcastReceiver {
    // Log
    private static final String TAG = SakashoPushNotificationReceiver.class.getSimpleName();

	// Intent actions
	private static final String REGISTRATION_ACTION_TYPE = "com.google.android.c2dm.intent.REGISTRATION";
	/**
	 * A received message whose message_type is deleted_messages is a deletion notice, not a
	 * message.
	 */
	private static final String MESSAGE_ACTION_TYPE = "com.google.android.c2dm.intent.RECEIVE";

	// Intents
	private static final String MESSAGE_TYPE = "message_type";
	private static final String DELETED_MESSAGES = "deleted_messages";
	private static final String TOTAL_DELETED = "total_deleted";

	/**
	 * Public constant, not read anywhere in this class.
	 */
	public static final int C2DM_BASE_RECEIVER_NOTIFICATION_ID = 1;
    
    // whether or not the application is in the foreground
    private static boolean active = false;

	/**
	 * The action name is built from the class name, e.g.
	 * "jp.obtarel.sakasho.app.SakashoPushNotificationReceiver.Result".
	 */
	public static String getBroadcastAction() {
		// Intents sent with this action can be matched against one string that stays the same as
		// long as the class keeps its name.
		return SakashoPushNotificationReceiver.class.getCanonicalName() + ".Result";
	}

    public static String getTapEvent() {
        // The onNewIntent method compares an intent's action against this string to recognize a
        // tap on a notification.
        return SakashoPushNotificationReceiver.class.getCanonicalName() + ".ACTION_TAP_ON_NOTIFICATION_AREA";
    }

    /**
	 * Message receiver callback.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Registration results and messages are told apart only by the intent action, and any
		// other action is ignored.
		if (intent.getAction().equals(REGISTRATION_ACTION_TYPE)) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(MESSAGE_ACTION_TYPE)) {
			String messageType = (String) intent.getExtras().get(MESSAGE_TYPE);
			// Deletion notices are caught here and never reach the listener.
			if (messageType != null && messageType.equals(DELETED_MESSAGES)) {
				String sTotal = (String) intent.getExtras().get(TOTAL_DELETED);

			} else {
				handleMessage(context, intent);
			}
		}
	}

    // listener for received push notifications
    private static SakashoPushNotificationListener _listener = null;


    /**
     * Replacing the listener affects every later broadcast, because the field is static.
     */
    public static void setListener(SakashoPushNotificationListener listener) {
        _listener = listener;
    }

	private void handleRegistration(final Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		// The checks run in order, so an intent carrying both an error and a registration id
		// stores nothing.
		if (error != null) {
			// registration failed; nothing is stored
		} else if (unregistered != null) {
			// no processing for an unregistered device
		} else if (registrationId != null) {
			PushRegistration.storeRegistration(context, registrationId);
		}
	}

	private void handleMessage(Context context, Intent intent) {
		if (_listener == null) {
            // The default PushNotificationReceiver is created lazily on the first message, if no
            // listener has been set.
            _listener = new PushNotificationReceiver();// setUp listener
        }
        // call the application-level listener
        if (active) {
            // The host must keep active current through setActive; if it never calls it, every
            // message takes the background path.
            _listener.onForegroundReceived(context, intent);
        } else{
            _listener.onBackgroundReceived(context, intent);
        }
	}

    /**
     * The tap check passes only for the tap action on an intent without FLAG_ACTIVITY_NEW_TASK.
     * With no listener set, unlike handleMessage, nothing is created and the tap is dropped.
     */
    public static void onNewIntent(Intent intent) {
        // Check if the kicked intent is push notification
        if (getTapEvent().equals(intent.getAction()) &&
                (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            if (_listener != null) {
                _listener.onNewIntent(intent);
            }
        } 
    } 

   public static void setActive(boolean flag) {
        active = flag;
    }

}
