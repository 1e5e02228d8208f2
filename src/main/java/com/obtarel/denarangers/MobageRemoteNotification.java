/*
 * Connects Mobage remote notifications to native code: sending a message to a user, and setting or
 * reading whether remote notifications are enabled. Each call returns at once and reports its
 * outcome later through its own native callback, with true on success.
 */
package com.obtarel.denarangers;

import android.app.Activity;

import com.mobage.android.social.common.RemoteNotification;
import com.mobage.android.social.common.RemoteNotificationPayload;
import com.mobage.android.social.common.RemoteNotificationResponse;

public class MobageRemoteNotification {
	protected static final String TAG = MobageRemoteNotification.class.getSimpleName();

	public static void Initialize( Activity activity )
	{
	}

	public static void Send(
			String			userIDTo,
			String			rmMessage
	) {
   		// The message text is wrapped in a payload addressed to userIDTo; native code gets
   		// errorCode 0 on success and the SDK's error code on failure.
   		RemoteNotification.send(
	        		userIDTo,
	        		new RemoteNotificationPayload(rmMessage),
	        		new RemoteNotification.OnSendComplete() {

				@Override
				public void onSuccess(RemoteNotificationResponse response)
				{
					callNativeSendRemoteNotificationCallback(true, 0);
				}

				@Override
				public void onError(com.mobage.android.Error err)
				{
					callNativeSendRemoteNotificationCallback(false, err.getCode());
				}
			});
	}

	public static void SetRemoteNotificationsEnabled(boolean bEnabled) {
		// Only the success flag reaches native code; the error code is dropped.
		RemoteNotification.setRemoteNotificationsEnabled(bEnabled, new RemoteNotification.OnSetRemoteNotificationsEnabledComplete() {
			@Override
			public void onSuccess()
			{
				callNativeSetRemoteNotificationsEnabledCallback(true);
			}
			@Override
			public void onError(com.mobage.android.Error err)
			{
				callNativeSetRemoteNotificationsEnabledCallback(false);
			}
		} );
	}

	public static void GetRemoteNotificationsEnabled() {
		// On error native code receives enabled false, which looks like a real false unless result
		// is checked first.
		RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.OnGetRemoteNotificationsEnabledComplete() {
			@Override
			public void onSuccess(boolean bEnabled)
			{
				callNativeGetRemoteNotificationsEnabledCallback(true, bEnabled);
			}
			@Override
			public void onError(com.mobage.android.Error err)
			{
				callNativeGetRemoteNotificationsEnabledCallback(false, false);
			}
		} );
	}

	private native static void callNativeSendRemoteNotificationCallback( boolean result, int errorCode );
	private native static void callNativeSetRemoteNotificationsEnabledCallback( boolean result );
	private native static void callNativeGetRemoteNotificationsEnabledCallback( boolean result, boolean enabled );
}
