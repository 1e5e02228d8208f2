package unnamed;

/**
 * エラー処理をコールバック(サーバからの異常応答に対応する処理)に返却するためのディスパッチクラス.
 */
public final class ErrorDispatcher {

	/**
	 * エラー通知. INTERNAL_CLIENT_ERRORとして通知する.
	 * 
	 * @param callback レスポンスコールバック
	 * @param message エラー詳細メッセージ
	 */
	public static void reportError(ResponseCallback callback, String message) {
		reportError(callback, ErrorCode.INTERNAL_CLIENT_ERROR, message);
	}
	
	/**
	 * エラー通知.
	 * 
	 * @param callback レスポンスコールバック
	 * @param errorCode エラーコード
	 * @param message エラー詳細メッセージ
	 */
	public static void reportError(ResponseCallback callback, ErrorCode errorCode,
			String message) {

		// A null callback drops the error. The message slot is passed null, and the detail travels
		// in the body as error JSON.
		if (callback != null) {
			callback.onError(errorCode.getCode(), null,
					BodyDecoder.encodeUtf8(ResponseErrorParser.buildErrorJson(errorCode.getName(), message)));
		}
	}
}
