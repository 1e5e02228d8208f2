/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): custom ad events, which are accepted at once.
 */
package com.mobage.android.ad;

public final class MobageAdEventReporter {
    private MobageAdEventReporter() {
    }

    public interface OnSendCustomEventComplete {
        void onSuccess();

        void onError(com.mobage.android.Error error);
    }

    public static void sendCustomEvent(String eventName, OnSendCustomEventComplete listener) {
        listener.onSuccess();
    }
}
