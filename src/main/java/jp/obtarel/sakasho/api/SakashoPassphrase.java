package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.PassphraseApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods to get passphrase.
 */
public class SakashoPassphrase {
	/**
	 * Only a static wrapper lives here.
	 */
	private SakashoPassphrase() { /* No Constructor */ }

	/**
	 * Get passphrase of the player.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getPassphrase(OnSuccess onSuccess, OnError onError) {
		// The passphrase arrives only through onSuccess. This method returns nothing.
		PassphraseApi.fetch(
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
