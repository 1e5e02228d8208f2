/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): the answer to a sent remote notification.
 */
package com.mobage.android.social.common;

public class RemoteNotificationResponse {
    private final String recipientId;

    RemoteNotificationResponse(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientId() {
        return recipientId;
    }
}
