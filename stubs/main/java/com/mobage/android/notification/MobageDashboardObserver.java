/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): told when the dashboard opens and is dismissed.
 */
package com.mobage.android.notification;

public interface MobageDashboardObserver {
    void onDashboardOpen();

    void onDashboardDismiss();
}
