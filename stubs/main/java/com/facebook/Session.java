/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): a session that opens at once with a made token and grants the permissions it is asked for. The callbacks of its requests stay added and hear every later change of state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void changeState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, state, null);
        }
    }

    /**
     * Opens at once whatever the current state, so callbacks hear OPENED without OPENING first,
     * and an already open session can be opened again, which the real SDK rejects with an
     * exception.
     */
    public void openForRead(OpenRequest request) {
        permissions.addAll(request.permissions);
        accessToken = "token-" + applicationId + "-" + UUID.randomUUID();
        addCallback(request.callback);
        changeState(SessionState.OPENED);
    }

    /**
     * Works even on a session that is not open, where the real SDK throws.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        addCallback(request.callback);
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /**
     * Does nothing here; the real SDK asks the graph for the granted permissions and updates the
     * session.
     */
    public void refreshPermissions() {
    }

    /**
     * Always false, since no login activity is ever started; the real method handles the login
     * result for its request code.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        changeState(SessionState.CLOSED);
    }

    public static final class Builder {
        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class OpenRequest {
        List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions = new ArrayList<String>();
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            for (String permission : permissions) {
                this.permissions.add(permission);
            }
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
