/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): the small local graph: the signed-in user and a few friends, with picture URLs on the picture host that the system property facebook.standin.pictureHost names.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalGraph {
    static final String[][] USERS = {
            {"100", "Local User", "Local", "User"},
            {"101", "Friend One", "Friend", "One"},
            {"102", "Friend Two", "Friend", "Two"},
            {"103", "Friend Three", "Friend", "Three"},
    };
    private static int posts;

    private LocalGraph() {
    }

    private static JSONObject user(String[] u) throws JSONException {
        return new JSONObject().put("id", u[0]).put("name", u[1]).put("first_name", u[2]).put("last_name", u[3]);
    }

    private static String[] find(String id) {
        for (String[] u : USERS) {
            if (u[0].equals(id) || ("me".equals(id) && u == USERS[0])) {
                return u;
            }
        }
        return null;
    }

    /**
     * Unlike the Facebook SDK, whose graph requests go over the network to Facebook's servers,
     * this answers from the fixed USERS table in memory: "me" and "100" both give the first row,
     * friends are the other rows paged by offset and limit, and feed posts get a counted id.
     */
    static Response answer(Session session, String path, Bundle params, HttpMethod method) {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("session is not open"));
        }
        try {
            String[] parts = path.split("/");
            String[] u = find(parts[0]);
            if (u == null) {
                return new Response(null, new FacebookRequestError("unknown object: " + parts[0]));
            }
            JSONObject json;
            if (parts.length == 1) {
                json = user(u);
            } else if ("friends".equals(parts[1])) {
                int offset = Integer.parseInt(params.getString("offset", "0"));
                int limit = Integer.parseInt(params.getString("limit", "5000"));
                JSONArray data = new JSONArray();
                for (int i = 1 + offset; i < USERS.length && data.length() < limit; i++) {
                    data.put(user(USERS[i]));
                }
                json = new JSONObject().put("data", data);
            } else if ("picture".equals(parts[1])) {
                String host = System.getProperty("facebook.standin.pictureHost", "http://127.0.0.1:1");
                json = new JSONObject().put("data", new JSONObject().put("url", host + "/" + u[0] + ".png"));
            } else if ("feed".equals(parts[1]) && method == HttpMethod.POST) {
                if (!session.isPermissionGranted("publish_actions")) {
                    return new Response(null, new FacebookRequestError("publish_actions not granted"));
                }
                json = new JSONObject().put("id", u[0] + "_" + (++posts));
            } else {
                return new Response(null, new FacebookRequestError("unknown edge: " + path));
            }
            return new Response(new GraphObject(json), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
