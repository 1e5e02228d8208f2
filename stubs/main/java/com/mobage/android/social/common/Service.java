/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): the community dashboard: it opens and is dismissed at once, telling the dashboard observers.
 */
package com.mobage.android.social.common;

import com.mobage.android.notification.NotificationCenter;

public final class Service {
    private Service() {
    }

    public interface OnDialogComplete {
        void onDismiss();
    }

    public static void showCommunityUI(OnDialogComplete listener) {
        NotificationCenter.dashboardOpened();
        NotificationCenter.dashboardDismissed();
        listener.onDismiss();
    }
}
