/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): one local user (system property mobage.standin.userId, default 1000) who is always signed in; listener events answer at once, the logout dialog succeeds at once.
 * The login dialog signs the user in at once, or is cancelled by the user when mobage.standin.cancelLogin is true.
 */
package com.mobage.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class Mobage {
    private static final List<PlatformListener> listeners = new ArrayList<PlatformListener>();
    private static boolean loggedIn = true;
    private static Activity activity;

    private Mobage() {
    }

    public enum Region {
        JP
    }

    public enum ServerMode {
        SANDBOX, PRODUCTION;

        public static ServerMode fromInt(int mode) {
            return values()[mode];
        }
    }

    public enum TargetUserGrade {
        GRADE1, GRADE2, GRADE3
    }

    public interface PlatformListener {
        void onSplashComplete();

        void onLoginRequired();

        void onLoginError(Error error);

        void onLoginComplete(String userId);

        void onLoginCancel();
    }

    public interface OnLogoutComplete {
        void onSuccess();

        void onCancel();
    }

    static String userId() {
        return System.getProperty("mobage.standin.userId", "1000");
    }

    public static void initialize(Region region, ServerMode mode, String consumerKey, String secret, String gameId,
            Activity activity, boolean autoLogin) {
    }

    public static void initialize(Region region, ServerMode mode, String gameId, String consumerKey, String secret,
            Activity activity) {
    }

    public static void onCreate(Activity created) {
        activity = created;
    }

    /** The activity that the platform runs in. */
    public static Activity currentActivity() {
        return activity;
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void addPlatformListener(Activity activity, PlatformListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void hideSplashScreen() {
    }

    /** Tells the listeners whether the local user is signed in. */
    public static void checkLoginStatus() {
        for (PlatformListener listener : new ArrayList<PlatformListener>(listeners)) {
            if (loggedIn) {
                listener.onLoginComplete(userId());
            } else {
                listener.onLoginRequired();
            }
        }
    }

    /** The login dialog signs the local user in at once, unless the user cancels it (a setting). */
    public static void showLoginDialog() {
        if (Boolean.getBoolean("mobage.standin.cancelLogin")) {
            for (PlatformListener listener : new ArrayList<PlatformListener>(listeners)) {
                listener.onLoginCancel();
            }
            return;
        }
        loggedIn = true;
        checkLoginStatus();
    }

    public static void showLogoutDialog(OnLogoutComplete listener) {
        loggedIn = false;
        listener.onSuccess();
    }
}
