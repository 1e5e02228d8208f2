/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): a graph answer.
 */
package com.facebook.model;

import org.json.JSONObject;

public final class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
