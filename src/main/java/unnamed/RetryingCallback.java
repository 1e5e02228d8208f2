/*
 * Wraps a caller's callback so that an HTTP 401 first recreates the player session and then
 * resends the same request. With Mobage it logs in again; if loginWithCallback returns false, it
 * polls SakashoLogin.hasSession once a second before resending. Without Mobage it asks
 * PlayerManager for a new session. Every other outcome passes straight to the wrapped callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

public class RetryingCallback implements ResponseCallback {

    private static final String TAG = RetryingCallback.class.getSimpleName();

    private ApiRequest request;
    private ResponseCallback callback;
    /**
     * Session counter captured with the request; zero disables the session-change check.
     */
    private int sessionCounter;

    public RetryingCallback(
            ResponseCallback callback,
            ApiRequest request,
            int sessionCounter) {
        this.callback = callback;
        this.request = request;
        this.sessionCounter = sessionCounter;
    }

    @Override
    public final void onSuccess(byte[] content) {
        callback.onSuccess(content);
    }

    @Override
    public final void onError(int httpStatusCode, String reasonPhrase, final byte[] content) {
        // Only 401 triggers recovery; every other status goes straight to the caller.
        boolean isSessionNotFound = (httpStatusCode == 401);
        if (isSessionNotFound) {
            // Create a player session and retry the API call
            if (SakashoSystem.dependsOnMobage()) {
                SakashoLogin.login();
                final boolean playerSessionCreated = SakashoLogin.loginWithCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(byte[] content) {
                        // If the counter changed, for example stored 5 and now 6, the request
                        // belongs to an earlier session and is not resent. A stored counter of 0
                        // always resends.
                        if (sessionCounter != 0 && ApiRequest.getSessionCounter() != sessionCounter) {
                            ErrorDispatcher.reportError(callback, ErrorCode.PLAYER_SESSION_CLOSED, null);
                        } else {
                            // The original callback, not this wrapper, receives the retried
                            // request's result.
                            request.send(callback);
                        }
                    }

                    @Override
                    public void onError(int httpStatusCode, String reasonPhrase, byte[] content) {
                        callback.onError(httpStatusCode, reasonPhrase, content);
                    }
                }, true);
                // A false result resends through waitForLogin's polling instead of through the
                // callback above.
                if (!playerSessionCreated) {
                    waitForLogin(10);
                }
            } else {
                // Without Mobage the session is created directly, and the request is resent on
                // success.
                PlayerManager.createPlayerSession(new ResponseCallback() {
                    @Override
                    public void onSuccess(byte[] content) {
                        request.send(callback);
                    }

                    @Override
                    public void onError(int httpStatusCode, String reasonPhrase, byte[] content) {
                        callback.onError(httpStatusCode, reasonPhrase, content);
                    }
                });
            }
        } else {
            callback.onError(httpStatusCode, reasonPhrase, content);
        }
    }

    // Another API call is in the Mobage login process: poll once a second
    private void waitForLogin(final int retryCount) {
        // Polls once a second: 10 tries wait about 10 s, then fail with NETWORK_ERROR. The request
        // is resent as soon as SakashoLogin.hasSession() returns false.
        if (retryCount > 0) {
            SakashoSystem.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SakashoLogin.hasSession()) {
                        waitForLogin(retryCount - 1);
                    } else {
                        request.send(callback);
                    }

                }
            }, 1000l);
        } else {
            ErrorDispatcher.reportError(callback, ErrorCode.NETWORK_ERROR, null);
        }
    }
}
