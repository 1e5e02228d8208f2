package unnamed;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIレスポンスデータのエラーパースユーティリティークラス.
 */
public class ResponseErrorParser {
	
	/** ログ用のTAG. */
	private static final String TAG = ResponseErrorParser.class.getSimpleName();
	
	/**
	 * コンストラクタ.
	 */
	private ResponseErrorParser() {
	}

	/**
	 * エラーJSON生成.
	 *
	 * @param errorCode エラーコード文字列
	 * @param errorDetail エラー詳細
	 * @return JSON文字列
	 */
	public static String buildErrorJson(String errorCode, String errorDetail) {
		// サーバのレスポンスはないのでnullを渡す
		return mergeErrorJson(errorCode, errorDetail, null);
	}

	/**
	 * エラーパース用JSON生成.
	 *
	 * @param errorCode エラーコード文字列
	 * @param errorDetail エラー詳細
	 * @param responseBody レスポンスJSONデータ
	 * @return JSON文字列
	 */
	public static String mergeErrorJson(
			String errorCode, String errorDetail, byte[] responseBody) {

		JSONObject json = null;

		// まずレスポンスBodyからレスポンスJSONを構築する
		if (responseBody != null && responseBody.length > 0) {
			String body = BodyDecoder.decodeUtf8(responseBody);
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				// Not JSON: an empty object is used below.
			}
		}

		// もしエラーレスポンスがJSONじゃなかった場合、
		// 後続の処理でエラーにはしないためここでjsonを構築しておく
		if (json == null) {
			json = new JSONObject();
		}

		// レスポンスJSONに"error_code"、"error_detail"を設定する
		try {
			// A server-sent error_code is overwritten only when the argument is non-null. With
			// errorCode null, the body's value is kept.
			if (errorCode != null) {
				json.put("error_code", errorCode);
			}
			if (errorDetail != null) {
				// errorDetail "timeout" becomes {"error_detail":{"message":"timeout"}}.
				JSONObject message = new JSONObject();
				message.put("message", errorDetail);
				json.put("error_detail", message);
			}
		} catch (JSONException e) {
			// ここは例外が起きるはずがない
			throw new RuntimeException("Can't happen!", e);
		}

		return json.toString();
	}

	/**
	 * レスポンスデータからエラーコード文字列を取得するためのヘルパーメソッド.
	 *
	 * @param responseError レスポンスErrorCode
	 * @param responseBody レスポンスデータ
	 * @return エラーコード文字列
	 */
	public static String extractErrorCode(String responseError, byte[] responseBody) {

		// エラーコード文字列を取得する
		String errorCode = responseError;

		// エラーコード指定がない場合は自分で取得してみる
		if (errorCode == null) {

			// レスポンスBodyをパースする
			if (responseBody != null && responseBody.length > 0) {
				// A caller-given responseError always wins. The body is read only when it is null.
				String body = BodyDecoder.decodeUtf8(responseBody);
				try {
					JSONObject json = new JSONObject(body);
					// A missing or JSON-null error_code yields null here, so the default below
					// applies.
					errorCode = JsonUtils.getStringOrDefault(json, "error_code", null);
				} catch (JSONException e) {
					// Not JSON: the default below applies.
				}
			}

			// それでも取れない場合はinternal_client_error
			if (errorCode == null) {
				errorCode = ErrorCode.INTERNAL_CLIENT_ERROR.getName();
			}
		}

		return errorCode;
	}

}
