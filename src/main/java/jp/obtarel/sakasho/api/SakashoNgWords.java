package jp.obtarel.sakasho.api;

import java.util.Map;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.NgWordApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods to get the list of NG words or to check the input texts whether they have a word in the list.
 *
 */
public class SakashoNgWords {
	/**
	 * Only static wrappers live here. Both calls forward to NgWordApi through one
	 * SuccessErrorCallbackAdapter.
	 */
	private SakashoNgWords() { /* No Constructor */ }

	/**
	 * Get the list of NG words from the server.
	 *
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void getNgWords(OnSuccess onSuccess, OnError onError) {
		// No arguments are sent. The word list comes back only through onSuccess.
		NgWordApi.getNgWords(
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}

	/**
	 * Check whether the given texts are NG or not.
	 *
	 * @param params texts to be checked.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void validate(Map<String, String> params, OnSuccess onSuccess, OnError onError) {
		// The map is forwarded as given. This wrapper neither reads it nor checks it for null or
		// empty input.
		NgWordApi.validateNgWords(params,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
