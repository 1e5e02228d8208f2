/*
 * Static Facebook-linkage calls; each wraps the success and error callbacks in one
 * SuccessErrorCallbackAdapter and forwards to FacebookLinkage, passing an access token only when
 * linking.
 */
package jp.obtarel.sakasho.api;

import unnamed.FacebookLinkage;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoFacebook {

	private SakashoFacebook() {
		// NOP
	}

	public static void linkWithFacebook(String accessToken, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FacebookLinkage.linkFacebook(accessToken, callback);
	}

	/**
	 * Unlinking and the status query take no arguments beyond the callbacks; the adapter alone
	 * carries the outcome back.
	 */
	public static void unlinkFacebook(SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FacebookLinkage.unlinkFacebook(callback);
	}

	public static void getFacebookLinkageStatus(SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		FacebookLinkage.getFacebookLinkage(callback);
	}
}
