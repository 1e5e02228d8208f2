/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): analytics: each event is printed as a line.
 */
package com.mobage.android.analytics;

public final class EventReporter {
    private EventReporter() {
    }

    public static void report(GameEvent event) {
        System.out.println("[mobage] report event " + event.name + " " + event.eventParams + " " + event.gameImpressParams);
    }
}
