/*
 * Forwards a month and day, unchecked, to Birthday.setBirthday with both callbacks wrapped in one
 * SuccessErrorCallbackAdapter; the private constructor blocks instantiation.
 */
package jp.obtarel.sakasho.api;

import unnamed.Birthday;
import unnamed.SuccessErrorCallbackAdapter;

public class SakashoBirthday {

	private SakashoBirthday() {
		// NOP
	}

	public static void setBirthday(int month, int day, SakashoSystem.OnSuccess success, SakashoSystem.OnError error) {

		SuccessErrorCallbackAdapter callback = new SuccessErrorCallbackAdapter(success, error);
		Birthday.setBirthday(month, day, callback);
	}
}
