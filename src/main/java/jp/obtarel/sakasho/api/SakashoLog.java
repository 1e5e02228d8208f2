package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.LogApi;
import unnamed.SuccessErrorCallbackAdapter;

/**
 * Provides methods for posting log data.
 *
 */
public class SakashoLog {
	/**
	 * Only a static wrapper lives here.
	 */
	private SakashoLog() { /* No Constructor */ }

	/**
	 * Send log data to the server.
	 *
	 * @param message log data to be sent to the server.
	 * @param commentFormat comment of the log.
	 * @param onSuccess callback method to be executed when retrieved from the server successfully.
	 * @param onError callback method to be executed when failed to retrieve.
	 */
	public static void sendLog(String message, String commentFormat, OnSuccess onSuccess, OnError onError) {
		// Both strings go unchanged to LogApi.logIfVerbose. This wrapper adds no condition of its
		// own.
		LogApi.logIfVerbose(message, commentFormat,
				new SuccessErrorCallbackAdapter(onSuccess, onError));
	}
}
