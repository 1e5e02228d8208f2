/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): a remote notification's payload.
 */
package com.mobage.android.social.common;

public class RemoteNotificationPayload {
    private final String message;

    public RemoteNotificationPayload(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
