package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.ErrorCode;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods for authenticating user.
 * 
 */
public class SakashoLogin {
	@Deprecated
	public interface OnMakeSureLoginSuccess {
		public void onSuccess();
	}

	public interface OnMakeSureLoginCancel {
		public void onCancel();
	}

	public interface OnTryToLogoutCancel {
		public void onCancel();
	}

	/**
	 * Only static wrappers live here. Login, session check and logout all go through the core
	 * SakashoLogin class.
	 */
	private SakashoLogin() { /* No Constructor */ }

	/**
	 * Start authenticating a player.
	 * 
	 * @param onSuccess callback method to be executed when authenticating the player successfully.
	 * @param onCancel callback method to be executed when authenticating the player was canceled.
	 * @param onError callback method to be executed when failed to authenticate.
	 */
	@Deprecated
	public static void makeSureLogin(
			final OnMakeSureLoginSuccess onSuccess,
			OnMakeSureLoginCancel onCancel,
			OnError onError) {
		// This adapts the no-argument success callback. The response string from the newer
		// overload is dropped.
		makeSureLogin(new jp.obtarel.sakasho.api.SakashoSystem.OnSuccess() {
			@Override
			public void onSuccess(String response) {
				onSuccess.onSuccess();
			}
		}, onCancel, onError);
	}

	public static void setMobagePlatformListener() {
		jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.login();
	}

	public static void makeSureLogin(
			OnSuccess onSuccess, OnMakeSureLoginCancel onCancel, OnError onError) {
		jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.loginWithCallback(
				new SuccessErrorCallbackAdapter(onSuccess, new SakashoSystem.OnError() {
					@Override
					public void onError(SakashoError err) {
						// A login that is already running is reported as a cancel, like a user
						// cancel. Only other error codes reach onError.
						if (err.getResponseCode() == ErrorCode.LOGIN_CANCELLED.getCode()
								|| err.getResponseCode() == ErrorCode.LOGIN_IN_PROGRESS.getCode()) {
							onCancel.onCancel();
						} else {
							onError.onError(err);
						}
					}
				}));
	}

	public static void setLoginHandlers(final OnSuccess onSuccess, final OnMakeSureLoginCancel onCancel, final OnError onError) {
		// This uses the same cancel mapping as makeSureLogin, but it runs a session check instead
		// of starting a login.
		jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.checkSession(
				new SuccessErrorCallbackAdapter(onSuccess, new OnError() {
					@Override
					public void onError(SakashoError err) {
						if (err.getResponseCode() == ErrorCode.LOGIN_CANCELLED.getCode()
								|| err.getResponseCode() == ErrorCode.LOGIN_IN_PROGRESS.getCode()) {
							onCancel.onCancel();
						} else {
							onError.onError(err);
						}
					}
				}));
	}

	/**
	 * Try to log out the player.
	 * @param onSuccess callback method to be executed when the player was logged out successfully.
	 * @param onCancel callback method to be executed on any error.
	 * @param onError not called; errors are reported through onCancel.
	 */
	public static void tryToLogout(final OnSuccess onSuccess, final OnTryToLogoutCancel onCancel, final OnError onError) {
		jp.obtarel.sakasho.core.aoitsuru.SakashoLogin.logout(
				new SuccessErrorCallbackAdapter(onSuccess, new OnError() {
					@Override
					public void onError(SakashoError err) {
						onCancel.onCancel();
					}
				}));
	}
}
