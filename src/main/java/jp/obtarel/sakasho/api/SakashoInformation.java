/*
 * Static information queries that wrap the success and error callbacks in one
 * SuccessErrorCallbackAdapter and forward to Information, either a paged list or a single record
 * by id.
 */
package jp.obtarel.sakasho.api;

import unnamed.Information;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoInformation {

	private SakashoInformation() {
		// NOP
	}

	public static void getInformation(int page, int perPage, SakashoSystem.OnSuccess success,
			SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		Information.getInformationList(page, perPage, callback);
	}

	/**
	 * The single-record lookup maps to Information.getInformation, not getInformationList.
	 */
	public static void getInformationRecord(int id, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		Information.getInformation(id, callback);
	}
}
