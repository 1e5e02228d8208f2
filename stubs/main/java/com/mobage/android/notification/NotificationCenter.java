/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): the dashboard observers.
 */
package com.mobage.android.notification;

import java.util.ArrayList;
import java.util.List;

public final class NotificationCenter {
    private static final List<MobageDashboardObserver> observers = new ArrayList<MobageDashboardObserver>();

    private NotificationCenter() {
    }

    public static void addObserver(MobageDashboardObserver observer) {
        observers.add(observer);
    }

    public static void removeObserver(MobageDashboardObserver observer) {
        observers.remove(observer);
    }

    public static void dashboardOpened() {
        for (MobageDashboardObserver observer : new ArrayList<MobageDashboardObserver>(observers)) {
            observer.onDashboardOpen();
        }
    }

    public static void dashboardDismissed() {
        for (MobageDashboardObserver observer : new ArrayList<MobageDashboardObserver>(observers)) {
            observer.onDashboardDismiss();
        }
    }
}
