/*
 * Runs the player login on the Mobage platform, then trades a server-issued temporary credential
 * for a player session. setupPlatformListener registers one listener. It waits until the splash is
 * marked done, then shows the login dialog or calls requestTemporaryCredential, depending on the
 * reported login state. login and requestLogin first store the caller's callback in one of two
 * slots. The static inLoginProcess flag, changed through synchronized methods, lets only one
 * session reset run at a time. Every finishing path takes the callback, clears the flag and then
 * notifies. init must run before setupPlatformListener, login or requestLogin, because they
 * dereference the singleton.
 */
package unnamed;

import com.mobage.android.Mobage;
import com.mobage.android.social.common.Auth;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {
    /**
     * Created once by setupPlatformListener and then reused, so its splash and login state persist
     * across later registrations.
     */
    private Mobage.PlatformListener platformListener;
    private static LoginFlow instance;
    /**
     * Regular callback slot: takeCallback returns it without clearing it, so later logins reuse it
     * until it is replaced.
     */
    private ResponseCallback callback;
    /**
     * One-shot slot, filled when login is called with tempCredentialOnly. takeCallback prefers
     * this slot and clears it, so it is notified at most once and the regular callback becomes
     * current again.
     */
    private ResponseCallback tempCallback;
    /**
     * True from a successful tryBeginLogin until a completion or failure path calls
     * resetInLoginProcess. Apart from init, it is touched only through synchronized static
     * methods.
     */
    private static boolean inLoginProcess;
    static final String TAG;

    /**
     * Progress reported by the platform: tryProceed acts only on REQUIRED and COMPLETE, and IDLE
     * means nothing to do yet.
     */
    enum LoginState {
        IDLE,
        REQUIRED,
        COMPLETE
    }

    /**
     * Replaces the singleton and clears the login flag. Calling it again drops both stored
     * callbacks and the listener, so the next setupPlatformListener builds a fresh listener.
     */
    public static boolean init() {
        instance = new LoginFlow();
        inLoginProcess = false;
        return true;
    }

    private LoginFlow() {

    }

    /**
     * Blocks the caller until the main thread has built the listener (on the first call only) and
     * registered it for the current activity.
     */
    public static void setupPlatformListener(){
        SakashoSystem.runOnMainThreadAndWait(new Runnable() {

            @Override
            public void run() {
                // On later calls this block is skipped and the existing listener is registered
                // again.
                if (instance.platformListener == null) {
                    instance.platformListener = new Mobage.PlatformListener() {
                        // Login events are held back until this is true, so tryProceed never shows
                        // the login dialog while the splash is up.
                        private boolean splashDismissed = false;
                        // Last login event seen; it stays REQUIRED or COMPLETE after being acted
                        // on.
                        private LoginState loginState = LoginState.IDLE;

                        @Override
                        public void onSplashComplete() {
                            Mobage.hideSplashScreen();
                            // The guard lets repeated splash completions hide the splash again
                            // without rerunning tryProceed.
                            if (!splashDismissed) {
                                splashDismissed = true;
                                tryProceed();
                            }
                        }

                        @Override
                        public void onLoginRequired() {
                            // Setup marks the splash done right after creating the listener, so
                            // this normally shows the login dialog at once.
                            loginState = LoginState.REQUIRED;
                            tryProceed();
                        }

                        @Override
                        public void onLoginError(com.mobage.android.Error error) {
                            // The callback is taken before the flag is cleared; the error then
                            // goes through the Mobage-specific dispatcher.
                            ResponseCallback callback = instance.takeCallback();
                            resetInLoginProcess();
                            MobageErrorDispatcher.reportError(callback, error);
                        }

                        @Override
                        public void onLoginComplete(String platformToken) {
                            // Invoke callback after requesting temporary credential
                            loginState = LoginState.COMPLETE;
                            tryProceed();
                        }

                        @Override
                        public void onLoginCancel() {
                            ResponseCallback callback = instance.takeCallback();
                            resetInLoginProcess();
                            // The flag is already cleared here, so the caller may start a new
                            // login from inside this LOGIN_CANCELLED report.
                            ErrorDispatcher.reportError(callback, ErrorCode.LOGIN_CANCELLED, null);
                        }

                        // Does nothing while the splash is still up or while the state is IDLE.
                        private void tryProceed() {
                            if (splashDismissed) {  // Waiting for splash dialog dismissed
                                if (loginState == LoginState.REQUIRED) {
                                    // Now it's safe to show login dialog.
                                    SakashoSystem.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Mobage.showLoginDialog();
                                        }
                                    });
                                } else if (loginState == LoginState.COMPLETE){
                                    // Now it's safe to request temporary credential.
                                    instance.requestTemporaryCredential();
                                }
                            }
                        }
                    };
                    // Treat the splash screen as already finished
                    instance.platformListener.onSplashComplete();
                }
                // Registration happens on every call, even when the listener already existed.
                Mobage.addPlatformListener(SakashoSystem.getActivity(), instance.platformListener);
            }
        });
    }

    /**
     * Returns false only when resetPlayerSession is true and another login holds the flag; in that
     * case the callback is not stored. Without resetPlayerSession the flag is neither checked nor
     * set. For example, login(cb, true, false) just fills the one-shot slot for the next
     * credential exchange and returns true.
     */
    public static boolean login(final ResponseCallback callbackDelegate,
                                final boolean tempCredentialOnly,
                                final boolean resetPlayerSession) {
        if (!resetPlayerSession || tryBeginLogin()) {
            SakashoSystem.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // Stored later on the main thread, so the slot may still be empty when login
                    // returns true.
                    instance.setCallback(callbackDelegate, tempCredentialOnly);
                    if (resetPlayerSession) {
                        // The result arrives through the registered listener, where
                        // onLoginRequired or onLoginComplete continues the flow.
                        Mobage.checkLoginStatus();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the credential exchange at once on the calling thread. It skips the platform login
     * check and the inLoginProcess flag, yet every exit of the exchange still clears the flag.
     */
    public static void requestLogin(ResponseCallback callbackDelegate){
        instance.setCallback(callbackDelegate, false);
        instance.requestTemporaryCredential();
    }

    public static void logout(final ResponseCallback callbackDelegate) {
        // Only Mobage-backed setups can log out; any other setup gets UNSUPPORTED_API_CALLED and
        // no dialog is shown.
        if( !SakashoSystem.dependsOnMobage() ) {
            ErrorDispatcher.reportError(callbackDelegate, ErrorCode.UNSUPPORTED_API_CALLED, null);
            return;
        }
        SakashoSystem.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Mobage.showLogoutDialog(new Mobage.OnLogoutComplete() {
                    @Override
                    public void onSuccess() {
                        // Clears the local session and returns an empty JSON body to the caller.
                        LoginFlow.onLogoutSuccess(callbackDelegate);
                    }

                    @Override
                    public void onCancel() {
                        // Logout screen was cancelled
                        ErrorDispatcher.reportError(callbackDelegate, ErrorCode.LOGOUT_CANCELLED, null);
                    }
                });
            }
        });
    }

    /**
     * Atomic test-and-set: of two concurrent callers, only one gets true.
     */
    private static synchronized boolean tryBeginLogin() {
        if (inLoginProcess) {
            return false;
        } else {
            inLoginProcess = true;
            return true;
        }
    }

    public static synchronized boolean isInLoginProcess() {
        return inLoginProcess;
    }

    static synchronized void resetInLoginProcess() {
        inLoginProcess = false;
    }

    private void setCallback(ResponseCallback delegate, final boolean tempCredentialOnly) {
        if (tempCredentialOnly) {
            tempCallback = delegate;
        } else {
            callback = delegate;
        }
    }

    // Get current target delegate and reset the saved one
    final ResponseCallback takeCallback(){
        ResponseCallback ret;
        if (tempCallback != null) {
            ret = tempCallback;
            tempCallback = null;
        } else {
            ret = callback;
        }
        return ret;
    }

    /**
     * Runs after the platform reports login complete, or directly from requestLogin. Each exit
     * delivers either the session response or an error to the callback from takeCallback, and
     * clears inLoginProcess.
     */
    final void requestTemporaryCredential(){
        /*
            1. Get temporary credential from the server
            2. Authorize the token through Mobage
            3. Get session from the server
         */
        ApiRequest request = new ApiRequest().
            setPath("/v1/session/temporary_credential");
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(byte[] content) {
                String jsonResponse = BodyDecoder.decodeUtf8(content);
                final String temporaryCredential;
                final String requestTokenSessionId;
                // A body that is not JSON, or that lacks either field, ends the flow with the raw
                // body quoted in the error message.
                try {
                    JSONObject responseJson = new JSONObject(jsonResponse);
                    temporaryCredential = responseJson.getString("temporary_credential");
                    requestTokenSessionId = responseJson.getString("request_token_session_id");
                } catch (JSONException e) {
                    ResponseCallback toNotify = instance.takeCallback();
                    resetInLoginProcess();
                    ErrorDispatcher.reportError(toNotify, "Can't parse response JSON: " + jsonResponse);
                    return;
                }
                Auth.authorizeToken(temporaryCredential, new Auth.OnAuthorizeTokenComplete() {
                    @Override
                    public void onSuccess(String oauthVerifier) {
                        // The session request sends back the verifier together with the credential
                        // and its session id, as a JSON POST body.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("oauth_verifier", oauthVerifier);
                            json.put("temporary_credential", temporaryCredential);
                            json.put("request_token_session_id", requestTokenSessionId);
                        } catch (JSONException e) {
                            ResponseCallback callback = takeCallback();
                            resetInLoginProcess();
                            ErrorDispatcher.reportError(callback, e.getMessage());
                            return;
                        }
                        new ApiRequest().
                                setPath("/v1/session/session").
                                setMethod(ApiRequest.HttpMethod.POST).
                                setBody(new JsonRequestBody(json.toString())).
                                send(new ResponseCallback() {
                                    @Override
                                    public void onSuccess(byte[] content) {
                                        // Taken up front so every branch below reports to the same
                                        // callback.
                                        ResponseCallback toNotify = takeCallback();
                                        String playerSessionId = ApiRequest.getSessionId();
                                        // The session id is read from ApiRequest, not from the
                                        // body; without it the login fails with
                                        // INTERNAL_CLIENT_ERROR.
                                        if (playerSessionId != null) {
                                            try {
                                                JSONObject jsonRoot = new JSONObject(BodyDecoder.decodeUtf8(content));
                                                // player_id becomes the session counter that
                                                // RetryingCallback compares to detect a session
                                                // change. A body without an integer player_id fails
                                                // with INTERNAL_SERVER_ERROR before the new session
                                                // id is applied.
                                                ApiRequest.setSessionCounter(jsonRoot.getInt("player_id"));
                                            } catch (JSONException e) {
                                                resetInLoginProcess();
                                                ErrorDispatcher.reportError(toNotify, ErrorCode.INTERNAL_SERVER_ERROR, null);
                                                return;
                                            }
                                            // The new session is published and the response cache
                                            // emptied only after parsing succeeds, so cached
                                            // responses from before this login are dropped.
                                            SakashoLogin.updateSessionId(playerSessionId);
                                            ResponseCache.instance.clear();
                                            // The flag is cleared before notifying, so the
                                            // callback can start another login.
                                            resetInLoginProcess();
                                            // A null callback is allowed; the session is still set
                                            // up.
                                            if (toNotify != null) {
                                                toNotify.onSuccess(content);
                                            }
                                        } else {
                                            // Error: no player session id is available.
                                            resetInLoginProcess();
                                            ErrorDispatcher.reportError(toNotify, ErrorCode.INTERNAL_CLIENT_ERROR, null);
                                        }
                                    }
                                    @Override
                                    public void onError(int code, String reasonPhrase, byte[] content) {
                                        ResponseCallback toNotify = takeCallback();
                                        resetInLoginProcess();
                                        if (toNotify != null) {
                                            toNotify.onError(code, reasonPhrase, content);
                                        }
                                    }
                                });
                    }
                    @Override
                    public void onError(com.mobage.android.Error error) {
                        ResponseCallback callback = instance.takeCallback();
                        resetInLoginProcess();
                        MobageErrorDispatcher.reportError(callback, error);
                    }
                });
            }
            @Override
            public void onError(int code, String reasonPhrase, byte[] content) {
                // A failed temporary-credential request passes the server's status, reason and
                // body through unchanged.
                ResponseCallback toNotify = instance.takeCallback();
                resetInLoginProcess();
                if (toNotify != null) {
                    toNotify.onError(code, reasonPhrase, content);
                }
            }
        });
    }

    /**
     * Clears the session before notifying; a null delegate just skips the notification.
     */
    public static void onLogoutSuccess(ResponseCallback callbackDelegate) {
        ApiRequest.clearSession();
        if (callbackDelegate != null) {
            callbackDelegate.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);
        }
    }

    static {
        TAG = LoginFlow.class.getSimpleName();
    }
}
