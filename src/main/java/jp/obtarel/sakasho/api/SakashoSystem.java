/*
 * Public setup and lifecycle front for the core SakashoSystem, along with the OnSuccess and
 * OnError callback types shared by every API class. The initialize call must run before other
 * requests, and pause and resume toggle push handling in the core.
 */
package jp.obtarel.sakasho.api;

import android.app.Activity;

import unnamed.SakashoLogSink;

public class SakashoSystem {

    private SakashoSystem() {
    }

    /**
     * Each mode has an int code for the core. The enumOf method scans all values linearly and
     * returns null for an unknown code, so enumOf(2) gives null.
     */
    public static enum ServerMode {
        SANDBOX(0),
        PRODUCTION(1),
        _RESERVED0(1000),
        _RESERVED1(1001);

        private int code;

        private ServerMode(int code) {
            this.code = code;
        }

        public final int asInt() {
            return code;
        }

        public static ServerMode enumOf(int code) {
            for (ServerMode mode : values()) {
                if (mode.code == code) {
                    return mode;
                }
            }

            return null;
        }
    }

    public static boolean initialize(Activity activity, ServerMode mode, String appId, String appSecret) {
        // A null mode throws NullPointerException at asInt before the core is called. The platform
        // label and SDK version are fixed strings sent with every initialization.
        return jp.obtarel.sakasho.core.SakashoSystem.initialize(
                activity, "Java", "0.8.5", mode.asInt(), appId, appSecret);
    }

    public static void finish() {
        jp.obtarel.sakasho.core.SakashoSystem.shutdown();
    }

    public static void setLogger(SakashoLogger logger) {
        // The caller's logger is wrapped in a SakashoLogSink, and only that sink is registered
        // with the core.
        SakashoLogSink logSink = new SakashoLogSink(logger);
        jp.obtarel.sakasho.core.SakashoSystem.setLogger(logSink);
    }

    public static void pause()
    {
        // Pausing only disables push notification handling in the core; resume re-enables it.
        jp.obtarel.sakasho.core.SakashoSystem.disablePushNotification();
    }

    public static void resume()
    {
        jp.obtarel.sakasho.core.SakashoSystem.enablePushNotification();
    }

    public static interface OnSuccess {
        public void onSuccess(String result);
    }

    public static interface OnError {
        public void onError(SakashoError error);
    }
}
