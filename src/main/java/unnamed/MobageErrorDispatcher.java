/*
 * Turns a Mobage error into a message of the form "(code) description" and passes it to
 * ErrorDispatcher, with INTERNAL_SERVER_ERROR unless another code is given.
 */
package unnamed;

public final class MobageErrorDispatcher {

	public static void reportError(ResponseCallback callback, com.mobage.android.Error error) {
		reportError(callback, ErrorCode.INTERNAL_SERVER_ERROR, error);
	}

	public static void reportError(ResponseCallback callback, ErrorCode errorCode, com.mobage.android.Error error) {
		// 形式: "(コード) 説明"
		String msg = "(" + error.getCode() + ") " + error.getDescription();

		ErrorDispatcher.reportError(callback, errorCode, msg);
	}

}
