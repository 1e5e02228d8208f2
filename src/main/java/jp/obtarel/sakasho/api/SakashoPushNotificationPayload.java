/*
 * Holds one push notification's fields. A sender fills them in through chained setters, and build
 * fills them from a received intent's extras. The constructor takes only the message and every
 * other field starts null. Each setter returns the same object, so calls can be chained.
 */
package jp.obtarel.sakasho.api;

import android.content.Intent;
import android.os.Bundle;

/**
 * One push notification: what a sender fills in, and what a received one carries.
 */
public class SakashoPushNotificationPayload {
    /**
     * Set only by the constructor; no setter exists, so the message cannot change after creation.
     */
    private String message;
    /**
     * Integer rather than int, so it can stay null until setTimeToLive is called; build never sets
     * it.
     */
    private Integer timeToLive;
    /**
     * The three iOS fields are never filled by build, so they stay null on a received payload.
     */
    private String iosCategory;
    private Integer iosBadgeNumber;
    private String iosSoundPath;
    private String androidMessageTitle;
    private String androidCollapseKey;
    private String androidLargeIconName;
    private String androidLargeIconUrl;
    private String androidSmallIconName;
    private String extras;

    public SakashoPushNotificationPayload(String message) {
        this.message = message;
    }

    /**
     * Reads a received notification from the extras of its intent; a missing extra stays null.
     */
    public static SakashoPushNotificationPayload build(Intent intent) {
        // An intent with no extras falls back to an empty Bundle, so every getString below returns
        // null and the payload's message is null too.
        Bundle bundle = (intent.getExtras() != null) ? intent.getExtras() : new Bundle();
        SakashoPushNotificationPayload payload = new SakashoPushNotificationPayload(bundle.getString("message"));
        payload.androidMessageTitle = bundle.getString("message_title");
        payload.androidCollapseKey = bundle.getString("collapse_key");
        payload.androidLargeIconName = bundle.getString("large_icon_name");
        payload.androidLargeIconUrl = bundle.getString("large_icon_url");
        payload.androidSmallIconName = bundle.getString("small_icon_name");
        // Kept as the raw string from the intent; it is not parsed or checked as JSON here.
        payload.extras = bundle.getString("extras");
        return payload;
    }

    public String getMessage() {
        return message;
    }

    public Integer getTimeToLive() {
        return timeToLive;
    }

    /**
     * Chaining example: new
     * SakashoPushNotificationPayload("hi").setTimeToLive(60).setAndroidCollapseKey("k") returns
     * that same payload with both fields set.
     */
    public SakashoPushNotificationPayload setTimeToLive(Integer timeToLive) {
        this.timeToLive = timeToLive;
        return this;
    }

    public String getIOSCategory() {
        return iosCategory;
    }

    public SakashoPushNotificationPayload setIOSCategory(String category) {
        this.iosCategory = category;
        return this;
    }

    public Integer getIOSBadgeNumber() {
        return iosBadgeNumber;
    }

    public SakashoPushNotificationPayload setIOSBadgeNumber(Integer badgeNumber) {
        this.iosBadgeNumber = badgeNumber;
        return this;
    }

    public String getIOSSoundPath() {
        return iosSoundPath;
    }

    public SakashoPushNotificationPayload setIOSSoundPath(String soundPath) {
        this.iosSoundPath = soundPath;
        return this;
    }

    public String getAndroidMessageTitle() {
        return androidMessageTitle;
    }

    public SakashoPushNotificationPayload setAndroidMessageTitle(String title) {
        this.androidMessageTitle = title;
        return this;
    }

    public String getAndroidCollapseKey() {
        return androidCollapseKey;
    }

    public SakashoPushNotificationPayload setAndroidCollapseKey(String collapseKey) {
        this.androidCollapseKey = collapseKey;
        return this;
    }

    public String getAndroidLargeIconName() {
        return androidLargeIconName;
    }

    public SakashoPushNotificationPayload setAndroidLargeIconName(String name) {
        this.androidLargeIconName = name;
        return this;
    }

    public String getAndroidLargeIconUrl() {
        return androidLargeIconUrl;
    }

    public SakashoPushNotificationPayload setAndroidLargeIconUrl(String url) {
        this.androidLargeIconUrl = url;
        return this;
    }

    public String getAndroidSmallIconName() {
        return androidSmallIconName;
    }

    public SakashoPushNotificationPayload setAndroidSmallIconName(String name) {
        this.androidSmallIconName = name;
        return this;
    }

    /** The extras as JSON text. */
    public String getExtras() {
        return extras;
    }

    public SakashoPushNotificationPayload setExtras(String extras) {
        this.extras = extras;
        return this;
    }
}
