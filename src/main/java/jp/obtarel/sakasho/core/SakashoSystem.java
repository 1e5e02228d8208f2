package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.mobage.android.Mobage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.BodyDecoder;
import unnamed.ErrorCode;
import unnamed.LogSink;
import unnamed.NoOpLogSink;
import unnamed.Payment;
import unnamed.PushNotification;
import unnamed.ResponseCallback;
import unnamed.PlayerManager;
import unnamed.SettingsApi;

/**
 * Static holder for SDK state: handlers, activity, preferences, logger and settings callbacks.
 * Everything is static; initialize sets it up and shutdown clears most of it.
 */
public class SakashoSystem {
	static {
		try {
			// The native methods of this class need this library. If loading fails, class setup
			// still completes, and the first native call then throws UnsatisfiedLinkError.
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
			// A missing native library is tolerated here.
		}
	}

	private static final String logTag = SakashoSystem.class.getSimpleName();
	private static Handler mainHandler;
	private static Handler workerHandler;
	private static HandlerThread workerThread;
	private static Activity activity;
	private static SharedPreferences preferences;
	private static boolean pushEnabled;
	private static LogSink logger;
	private static List<SettingsApi.JsonCallback> pendingSettingsCallbacks;
	private static native byte[] getEmojiMap(int mode);

	private SakashoSystem() {
		// Prohibit instantiation.
	}

	/**
	 * Run given action on main thread, immediately if already on it.
	 * 
	 * @param action
	 *            code to run on main thread.
	 */
	public static void runOnMainThread(Runnable action) {
		runOnMainThreadDelayed(action, 0);
	}

	/**
	 * Blocks the calling thread until the action has run on the main thread. Off the main thread
	 * this needs mainHandler, so initialize must have run. The latch is counted down in finally,
	 * so the caller wakes even if the action throws. An interrupt ends the wait before the action
	 * has finished.
	 */
	public static void runOnMainThreadAndWait(final Runnable action) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			action.run();
		} else {
			final CountDownLatch latch = new CountDownLatch(1);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						action.run();
					} finally {
						latch.countDown();
					}
				}
			});
			try {
				latch.await();
			} catch (InterruptedException e) {
				// The wait ends early, as said above.
			}
		}
	}

	/**
	 * Run given action on main thread, immediately if already on it, otherwise posted with delay.
	 * 
	 * @param action
	 *            code to run on main thread.
	 * @param delay
	 *            post delay.
	 */
	private static void runOnMainThreadDelayed(Runnable action, long delay) {
		// On the main thread the delay is ignored and the action runs at once, synchronously.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			action.run();
		} else {
			mainHandler.postDelayed(action, delay);
		}
	}

	private static native String getApiBaseURL(int mode);

	private static native void setCommonKey(String commonKey);

	/**
	 * Start loading settings from API server.
	 * 
	 * This method has no effect if there is no callback waiting for settings.
	 */
	public static void loadSettings() {
		scheduleSettingsLoad(0);
	}

	/**
	 * Initializes Sakasho SDK.
	 */
	public static boolean initialize(Activity activity, String deviceModel, String sdkVersion, int mode, String secretKey, String commonKey) {
		// A debug build refuses mode 1 and returns false before any state is set.
		if (isDebugBuild() && mode == 1) {
			return false;
		} else {
			// Initialize handlers.
			mainHandler = new Handler(Looper.getMainLooper());
			// This thread backs getWorkerHandler, where CookedResponseDelegate runs native
			// response processing. shutdown quits it.
			workerThread = new HandlerThread("workder");
			workerThread.start();
			workerHandler = new Handler(workerThread.getLooper());

			// Remember standard values.
			SakashoSystem.activity = activity;

			// Prepare initial value.
			pushEnabled = false;

			setCommonKey(commonKey);

			// activity must not be null from here on.
			final Context context = activity.getApplicationContext();
			// Example: "SakashoClient/Android-ModelX-Mobage/SDK:1.2/Client:42". The Client part is
			// the versionCode, or "N/A".
			final String userAgent = "SakashoClient/Android-" + deviceModel + (dependsOnMobage() ? "-Mobage" : "") + "/SDK:"
					+ sdkVersion + "/Client:" + getAppVersion(context);
			ApiRequest.initialize(context, secretKey, userAgent, getApiBaseURL(mode), getEmojiMap(mode));

			// Check existing session.
			if (!SakashoLogin.isLoggedIn()) {
				return false;
			}

			Payment.init();
			if (!PushNotification.isPushAvailable()) {
				return false;
			}

			// Collect callbacks waiting for settings.
			pendingSettingsCallbacks = new ArrayList<SettingsApi.JsonCallback>();
			SettingsApi.JsonCallback paymentCallback = Payment.createPublicKeyListener();
			if (paymentCallback != null) {
				pendingSettingsCallbacks.add(paymentCallback);
			}
			SettingsApi.JsonCallback pushCallback = PushNotification.createSenderIdListener();
			if (pushCallback != null) {
				pendingSettingsCallbacks.add(pushCallback);
			}

			return true;
		}
	}

	/**
	 * Get activity given at initialization.
	 * 
	 * @return Activity instance, or null if none is set.
	 */
	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Disable push notification.
	 */
	public static void disablePushNotification() {
		pushEnabled = false;
		SakashoPushNotificationReceiver.setActive(false);
	}

	/**
	 * Enable push notification.
	 */
	public static void enablePushNotification() {
		pushEnabled = true;
		SakashoPushNotificationReceiver.setActive(true);
	}

	public static void setLogger(LogSink logger) {
		// Only debug builds accept a custom sink. In release builds logger is only ever the
		// NoOpLogSink made by getLogger.
		if (isDebugBuild()) {
			SakashoSystem.logger = logger;
		}
	}

	public static LogSink getLogger() {
		// Created lazily, so this never returns null.
		if (logger == null) {
			logger = new NoOpLogSink();
		}
		return logger;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static Handler getWorkerHandler() {
		return workerHandler;
	}

	public static native boolean dependsOnMobage();

	public static native boolean isDebugBuild();

	public static void initializeMobage(final int serverMode, final String gameId, final String consumerKey, final String secret,
			final Activity activity) {
		// Without Mobage this does nothing. With Mobage, setup runs on the main thread with region
		// JP, and the caller blocks until it is done.
		if (dependsOnMobage()) {
			runOnMainThreadAndWait(new Runnable() {
				@Override
				public void run() {
					Mobage.Region region = Mobage.Region.JP;
					Mobage.ServerMode mode = Mobage.ServerMode.fromInt(serverMode);
					Mobage.initialize(region, mode, gameId, consumerKey, secret, activity);
				}
			});
		}
	}

	/** アプリケーションのバージョンを取得する。 */
	private static String getAppVersion(Context context) {
		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			return String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "N/A";
		}
	}

	/**
	 * Synchronized so that concurrent first calls create one instance. The cached instance is
	 * reused whatever context is passed later, until shutdown resets it.
	 */
	private static synchronized SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences("sakasho_pref", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * Returns the stored UUID, creating and storing one on first use. Returns null when there is
	 * no activity or the commit fails, so an unsaved UUID is never handed out.
	 */
	public static String getOrCreateRandomUuid() {
		final String key = "sakasho_random_uuid";
		String uuidStr = getPreference(key);
		if (uuidStr == null) {
			uuidStr = UUID.randomUUID().toString();
			if (!savePreference(key, uuidStr)) {
				uuidStr = null;
			}
		}
		return uuidStr;
	}

	/**
	 * Save a value as named preference.
	 * 
	 * @return true if succeeded, false otherwise. Note that if {@code null} is passed as {@code value},
	 *         the value is removed.
	 */
	public static boolean savePreference(String key, String value) {
		return savePreference(activity, key, value);
	}

	/**
	 * Save a value as named preference using given context.
	 * 
	 * This method can be used when there is no valid activity.
	 * 
	 * @return true if succeeded, false otherwise. Note that if {@code null} is passed as {@code value},
	 *         the value is removed.
	 */
	public static boolean savePreference(Context context, String key, String value) {
		// A null context writes nothing. commit writes synchronously and returns whether it
		// succeeded.
		if (context == null) {
			return false;
		}
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value != null) {
			editor.putString(key, value);
		} else {
			editor.remove(key);
		}
		return editor.commit();
	}

	/**
	 * Get a value saved as named preference.
	 * 
	 * @return A value data saved as named preference. If there is no value data with given key, null is
	 *         returned.
	 */
	public static String getPreference(String key) {
		// Without an activity, for example before initialize or after shutdown, every key reads as
		// absent.
		Activity current = SakashoSystem.activity;
		if (current == null) {
			return null;
		}
		return getPreferences(current).getString(key, null);
	}

	/**
	 * Remove a preference.
	 * 
	 * @return true if succeeded, false otherwise.
	 */
	public static boolean removePreference(String key) {
		Activity current = SakashoSystem.activity;
		if (current == null) {
			return false;
		}
		SharedPreferences.Editor editor = getPreferences(current).edit();
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * Try to start Sakasho session.
	 * 
	 * The previous player's saved transactions, push settings and token are removed first; false
	 * means a removal failed and the token is kept.
	 */
	public static boolean tryStartSession() {
		if (Payment.clearSavedTransactions() && PushNotification.clearPushSettings()) {
			PlayerManager.logoutPlayer();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After this, getMainHandler and getWorkerHandler return null until the next initialize. The
	 * logger and pendingSettingsCallbacks are kept.
	 */
	public static void shutdown() {

		mainHandler = null;
		workerHandler = null;
		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}
		activity = null;
		preferences = null;
		Payment.dispose();
	}

	/**
	 * On success, every pending callback gets the parsed settings, and then the list is cleared,
	 * so later loads do nothing. A body that is not valid JSON leaves the callbacks queued with no
	 * retry. Network errors retry after 2000 ms; all other errors drop the load.
	 */
	private static final Runnable loadSettingsTask = new Runnable() {

		@Override
		public void run() {
			SettingsApi.getSettings(new ResponseCallback() {
				@Override
				public void onSuccess(byte[] responseBody) {
					final String bodyStr = BodyDecoder.decodeUtf8(responseBody);

					try {
						final JSONObject json = new JSONObject(bodyStr);
						for (SettingsApi.JsonCallback callback : pendingSettingsCallbacks) {
							callback.onResult(json);
						}
						pendingSettingsCallbacks.clear();
					} catch (JSONException e) {
						// A body that is not JSON leaves the callbacks waiting for the next load.
					}
				}

				@Override
				public void onError(int responseCode, String errorCode, byte[] responseBody) {
					if (ErrorCode.SESSION_NOT_FOUND.getName().equals(errorCode)) {
						// ignore
					} else if (ErrorCode.NETWORK_ERROR.getName().equals(errorCode)) {
						// Retry after a while.
						scheduleSettingsLoad(2000); // 2 sec
					}
				}
			});
		}
	};

	/**
	 * pendingSettingsCallbacks must exist, which is only the case once initialize has run to its
	 * end. An empty list makes this a no-op.
	 */
	private static void scheduleSettingsLoad(long delay) {
		if (pendingSettingsCallbacks.size() > 0) {
			runOnMainThreadDelayed(loadSettingsTask, delay);
		}
	}
}
