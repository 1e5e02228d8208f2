/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): an analytics event.
 */
package com.mobage.android.analytics;

import org.json.JSONObject;

public class GameEvent {
    final String name;
    final JSONObject eventParams;
    final JSONObject gameImpressParams;

    public GameEvent(String name, JSONObject eventParams, JSONObject gameImpressParams) {
        this.name = name;
        this.eventParams = eventParams;
        this.gameImpressParams = gameImpressParams;
    }
}
