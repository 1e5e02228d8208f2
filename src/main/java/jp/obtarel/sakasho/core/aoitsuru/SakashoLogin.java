package jp.obtarel.sakasho.core.aoitsuru;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.BodyDecoder;
import unnamed.ErrorCode;
import unnamed.ErrorDispatcher;
import unnamed.LoginFlow;
import unnamed.ResponseCallback;
import unnamed.ApiRequest;

/**
 * Login and session entry points. Mobage-dependent operations are delegated to {@link LoginFlow}.
 */
public class SakashoLogin {
	static {
		try {
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
		}
	}
	private static final String logTag = SakashoLogin.class.getSimpleName();

	private SakashoLogin() {
		// Prohibit instantiation.
	}

	/**
	 * Check if there is a valid user session.
	 * 
	 * @return True if login is done or Mobage is not used, otherwise false.
	 */
	public static boolean isLoggedIn() {
		// Without Mobage there is no login step, so a session always counts as present.
		if (!SakashoSystem.dependsOnMobage()) {
			return true;
		} else {
			return LoginFlow.init();
		}
	}

	/**
	 * Update session id.
	 * 
	 * @param sessionId
	 *            Session id to set.
	 */
	public static native void updateSessionId(String sessionId);

	/**
	 * Start the login flow. Unsupported without Mobage.
	 */
	public static void login() {
		if (SakashoSystem.dependsOnMobage()) {
			LoginFlow.setupPlatformListener();
		}
	}

	/**
	 * Start login and report the result to callback.
	 * 
	 * Reports ANOTHER_PROCESS_IN_PROGRESS if the login could not be started.
	 * 
	 * @param callback
	 *            Handler for the result.
	 */
	public static void loginWithCallback(ResponseCallback callback) {
		// Without Mobage, loginInternal reports UNSUPPORTED_API_CALLED and returns true, so the
		// callback gets exactly one error, never two.
		if (!loginInternal(callback, false, true)) {
			ErrorDispatcher.reportError(callback, ErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
		}
	}

	/**
	 * Start login and report the result to callback.
	 * 
	 * @param callback
	 *            Handler for the result.
	 * @param forceReLogin
	 *            Passed on to the login flow.
	 * @return Whether the login was started.
	 */
	public static boolean loginWithCallback(ResponseCallback callback, boolean forceReLogin) {
		return loginInternal(callback, forceReLogin, true);
	}

	/**
	 * newSession is true for the login calls and false for checkSession. forceReLogin is passed
	 * through unchanged.
	 */
	private static boolean loginInternal(ResponseCallback callback, boolean forceReLogin, boolean newSession) {
		if (!SakashoSystem.dependsOnMobage()) {
			ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
			return true;
		} else {
			return LoginFlow.login(callback, forceReLogin, newSession);
		}
	}

	/**
	 * Update session. Unsupported without Mobage.
	 * 
	 * @param callback
	 *            Handler for response.
	 */
	public static void updateSession(ResponseCallback callback) {
		if (!SakashoSystem.dependsOnMobage()) {
			ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
		} else {
			LoginFlow.requestLogin(callback);
		}
	}

	/**
	 * Check session existence.
	 * 
	 * @see #loginWithCallback(ResponseCallback)
	 */
	public static void checkSession(ResponseCallback callback) {
		// A false return is dropped here, unlike in loginWithCallback(ResponseCallback), so
		// nothing is reported when the check cannot start.
		loginInternal(callback, false, false);
	}

	/**
	 * Log out the player. Unsupported without Mobage.
	 */
	public static void logout(ResponseCallback callback) {
		if (!SakashoSystem.dependsOnMobage()) {
			ErrorDispatcher.reportError(callback, ErrorCode.UNSUPPORTED_API_CALLED, null);
		} else {
			LoginFlow.logout(callback);
		}
	}

	/**
	 * Clear Sakasho session on memory and report an empty JSON body to callback.
	 */
	public static void clearSession(ResponseCallback callback) {
		// The session is cleared first. A non-null callback is then told of success synchronously,
		// on the calling thread.
		ApiRequest.clearSession();
		if (callback != null) {
			callback.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);
		}
	}

	/**
	 * Check if there is a existing session.
	 * 
	 * @return true if there is a existing session, otherwise false.
	 */
	public static boolean hasSession() {
		// Unlike isLoggedIn, this goes to LoginFlow whether or not Mobage is used.
		return LoginFlow.isInLoginProcess();
	}
}
