/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): posting to a social network: an ACTION_SEND chooser started for result with request code 1000.
 */
package com.mobage.android.postmessagesns;

import android.app.Activity;
import android.content.Intent;

public final class PostMessageSNS {
    private static final int REQUEST_CODE = 1000;

    private PostMessageSNS() {
    }

    private static boolean share(Activity activity, String subject, String text) {
        if (activity == null) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(send, subject), REQUEST_CODE);
        return true;
    }

    public static boolean postMessage2Twitter(String title, String tag, Activity activity) {
        return share(activity, title, title + " " + tag);
    }

    public static boolean postMessage2LINE(String title, String tag, Activity activity) {
        return share(activity, title, title + " " + tag);
    }

    public static boolean postMessage2Mail(String subject, String text, String tag, Activity activity) {
        return share(activity, subject, text + " " + tag);
    }

    public static boolean postMessage2Facebook(String title, String description, String time, String tag,
            Activity activity) {
        return share(activity, title, description + " " + time + " " + tag);
    }
}
