package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * A repository of functions related to push registration information.
 */
public class PushRegistration
{
    static final String TAG = PushRegistration.class.getSimpleName();
    /**
     * The main thread holds this for writing from when registration is requested until
     * storeRegistration runs, so getRegistrationId readers wait for the new ID.
     */
    static ReentrantReadWriteLock registrationLock =
            new ReentrantReadWriteLock();

    private static final String C2DM_RECEIVE_PERMISSION =
            "com.google.android.c2dm.permission.RECEIVE";
    private static final String SENDER_ID_KEY = "sakasho_android_sender_id";
    private static final String PLAYER_PUSH_NOTIFICATION_KEY =
            "sakasho_android_player_push_notification_key";
    private static final String SERVER_VERSION_KEY =
            "sakasho_android_server_push_notification_version_key";
    private static final String REGISTRATION_ID_KEY =
            "sakasho_android_registration_id";
    private static final String APP_VERSION_KEY =
            "sakasho_android_registration_id_app_version";

    /** Constructor. */
    private PushRegistration()
    {
        // do nothing
    }

    /**
     * Requests registration for GCM application.
     * 
     * @return always true.
     */
    static boolean registerWithGcm()
    {
        // Every early return below still reports true, so callers cannot tell a skipped
        // registration from a started one.

        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return true;
        }

        final boolean hasPermission =
                activity.getPackageManager().checkPermission(
                        C2DM_RECEIVE_PERMISSION,
                        activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            return true;
        }

        final String senderId = SakashoSystem.getPreference(SENDER_ID_KEY);
        if (senderId == null) {
            return true;
        }

        final Intent registrationIntent =
                new Intent("com.google.android.c2dm.intent.REGISTER");
        // The broadcast PendingIntent identifies this app to the registration service; its request
        // code and intent contents are not otherwise used.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(activity,
                0, new Intent(), 0)); // boilerplate
        registrationIntent.putExtra("sender", senderId);

        // Use WriteLock to obtain read lock when register an app for
        // notification.
        // A ReentrantReadWriteLock write lock belongs to the thread that took it. It is therefore
        // taken on the main thread here and released on the main thread in storeRegistration.
        SakashoSystem.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                registrationLock.writeLock().lock();
            }
        });

        activity.startService(registrationIntent);
        return true;
    }

    /**
     * Returns enable/disable notification flag.
     * 
     * @return true if player push notification is enabled.
     * @see #enablePlayerPush()
     */
    public static boolean isPlayerPushEnabled()
    {
        final String playerPushNotification =
                SakashoSystem.getPreference(PLAYER_PUSH_NOTIFICATION_KEY);
        // Only the exact string "yes" counts; a missing key means disabled.
        return playerPushNotification != null
                && playerPushNotification.equals("yes");
    }

    /**
     * Checks app version between device and server.
     * 
     * @return true if app version matches on device and server.
     */
    public static boolean isServerVersionMatching()
    {
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }
        final String serverRegistrationVersion =
                SakashoSystem.getPreference(SERVER_VERSION_KEY);
        // After an update changes versionCode, this returns false until
        // storeServerVersion records the new version.
        return serverRegistrationVersion != null
                && serverRegistrationVersion.equals(String
                        .valueOf(getAppVersionCode(activity)));
    }

    /**
     * Checks whether Google Service Framework is installed.
     * 
     * @return true if Google Service Framework is installed.
     */
    public static boolean isGsfInstalled()
    {
        boolean result = false;
        // Devices below API level 8 always report false.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            final Activity activity = SakashoSystem.getActivity();
            if (activity == null) {
                return false;
            }
            final android.content.pm.PackageManager pm =
                    activity.getApplicationContext().getPackageManager();
            try {
                pm.getPackageInfo("com.google.android.gsf", 0);
                result = true;
            } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
                // Not installed GSF.
            }
        }
        return result;
    }

    /**
     * Gets registration ID currently stored in the preference.
     * 
     * @return the registration ID.
     */
    public static String getRegistrationId()
    {
        try {
            // Waits for a pending registration to release the write lock.
            if (registrationLock.readLock().tryLock(10, TimeUnit.SECONDS)) {
                registrationLock.readLock().unlock();
            }
        } catch (final InterruptedException e) {
            // do nothing
        }
        return SakashoSystem.getPreference(REGISTRATION_ID_KEY);
    }

    /**
     * Stores registration ID given from GCM network.
     * 
     * @param context
     *            The context.
     * @param registrationId
     *            The registration ID.
     * @return true if store success.
     */
    public static boolean storeRegistration(final Context context,
            final String registrationId)
    {
        // The app version is only saved if saving the ID succeeded; it records which build
        // obtained this ID.
        final boolean storeRegistrationResult =
                SakashoSystem.savePreference(context, REGISTRATION_ID_KEY, registrationId)
                && SakashoSystem
                        .savePreference(context, APP_VERSION_KEY, String
                                .valueOf(getAppVersionCode(context)));

        // The lock is released whatever the save result. If the main thread does not hold it, the
        // exception is ignored.
        SakashoSystem.runOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    registrationLock.writeLock().unlock();
                } catch (final IllegalMonitorStateException e) {
                }
            }
        });

        return storeRegistrationResult;

    }

    /** Enables the player push notification. */
    public static void enablePlayerPush()
    {
        SakashoSystem.savePreference(PLAYER_PUSH_NOTIFICATION_KEY, "yes");
    }

    /** Disables the player push notification. */
    public static void disablePlayerPush()
    {
        SakashoSystem.removePreference(PLAYER_PUSH_NOTIFICATION_KEY);
    }

    /**
     * Returns version code as app_version on the application's manifest file.
     * 
     * @param context
     *            Application's context.
     * @return app_version on the application's manifest file.
     */
    private static int getAppVersionCode(final Context context)
    {
        try {
            final PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(
                            context.getPackageName(),
                            0);
            return packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // This means the package name on context doesn't
            // exist on the development environment. It's a kind
            // of bug. It must not be performed in normal case.
            throw new RuntimeException("Can not happen, Could not get "
                    + "package name: " + e);
        }
    }

    /**
     * Stores the app version of the current registration as the version the
     * server has a registration for.
     * 
     * @return true if it is stored.
     */
    public static boolean storeServerVersion()
    {
        // Copies the app version recorded by storeRegistration into the key that
        // isServerVersionMatching compares against.
        return SakashoSystem.savePreference(SERVER_VERSION_KEY,
                SakashoSystem.getPreference(APP_VERSION_KEY));
    }

    /**
     * Sets sender id.
     * 
     * @param senderId
     *            Sender ID.
     * @return true if sender ID is set.
     */
    public static boolean setSenderId(final String senderId)
    {
        return SakashoSystem.savePreference(SENDER_ID_KEY, senderId);
    }

    /**
     * Gets sender id.
     * 
     * @return Sender ID.
     */
    public static String getSenderId()
    {
        return SakashoSystem.getPreference(SENDER_ID_KEY);
    }

    /**
     * Clears the version which server has a valid registration for.
     * 
     * @return true the server version is cleared.
     */
    public static boolean clearServerVersion()
    {
        return SakashoSystem.removePreference(SERVER_VERSION_KEY);
    }

    /**
     * Removes player push notification enabling flag and the latest server
     * version that has registered.
     * 
     * @return true if it is removed.
     */
    public static boolean clearPushSettings()
    {
        // Clears both keys; the second removal is only attempted if the first reports success.
        return SakashoSystem.removePreference(PLAYER_PUSH_NOTIFICATION_KEY)
                && SakashoSystem.removePreference(SERVER_VERSION_KEY);
    }
}
