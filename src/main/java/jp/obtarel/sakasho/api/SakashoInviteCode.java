package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.InviteCodeApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods for invite codes.
 * You can get your code, or use other player's invite code.
 *
 */
public class SakashoInviteCode {
	/**
	 * Only static wrappers live here. Both calls forward to InviteCodeApi through one
	 * SuccessErrorCallbackAdapter.
	 */
	private SakashoInviteCode() { /* No Constructor */ }

	/**
	 * Get invite code of myself.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getInviteCode(OnSuccess onSuccess, OnError onError) {
		InviteCodeApi.getInviteCode(
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Input invite code of the other player.
	 * @param code invite code of other player.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void useInviteCode(String code, OnSuccess onSuccess, OnError onError) {
		// The code string is forwarded as given, with no local check for null or empty input.
		InviteCodeApi.setInviteCode(code,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
