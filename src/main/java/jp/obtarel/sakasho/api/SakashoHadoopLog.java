/*
 * Forwards an event id and a JSON string, not parsed here, to HadoopLogApi.sendEvent, wrapping
 * both callbacks in one SuccessErrorCallbackAdapter.
 */
package jp.obtarel.sakasho.api;

import unnamed.HadoopLogApi;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoHadoopLog {

	private SakashoHadoopLog() {
		// NOP
	}

	public static void sendLogToHadoop(String eventId, String jsonData, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {
		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		HadoopLogApi.sendEvent(eventId, jsonData, callback);
	}
}
