package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お問い合わせAPIラッパークラス.
 */
public class InquiryApi {

	/** ログ用のTAG. */
	private static final String TAG = InquiryApi.class.getSimpleName();

	/**
	 * コンストラクタ.
	 */
	private InquiryApi() {
	}

	/**
	 * お問い合わせ一覧を取得.
	 *
	 * @param page ページング機能用パラメータ, 取得ページ番号
	 * @param ipp ページング機能用パラメータ, 1ページ当たりの表示数
	 * @param callback コールバックインタフェース
	 */
	public static void getInquiryResponses(int page, int ipp, ResponseCallback callback) {
		// page 2 and ipp 20 give /v1/inquiry?page=2&ipp=20. The values are appended unchecked, so
		// zero or negative numbers reach the server.
		StringBuilder path = new StringBuilder();
		path.append("/v1/inquiry");
		path.append("?page=").append(page);
		path.append("&ipp=").append(ipp);

		ApiRequest req = new ApiRequest().setPath(path.toString());
		req.send(new CookedResponseDelegate(callback));
	}

	/**
	 * お問い合わせ詳細情報を取得.
	 *
	 * @param cid お問い合わせID
	 * @param callback コールバックインタフェース
	 */
	public static void getInquiryResponse(int cid, ResponseCallback callback) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/inquiry");
		// cid 42 gives /v1/inquiry/42, the same path putFlag builds.
		path.append('/').append(cid);

		ApiRequest req = new ApiRequest().setPath(path.toString());
		req.send(new CookedResponseDelegate(callback));
	}

	/**
	 * お問い合わせのフラグを更新.
	 *
	 * @param cid お問い合わせID
	 * @param flag フラグ( 0 または 1 )
	 * @param callback コールバックインタフェース
	 */
	public static void setInquiryResponseStatus(int cid, int flag, ResponseCallback callback) {
		// 引数チェック
		if (flag == 0 || flag == 1) {
			// do nothing.
		} else {
			// Any flag other than 0 or 1 is reported to callback as ILLEGAL_ARGUMENT, and no
			// request is sent.
			ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		putFlag(cid, flag, callback);
	}

	/**
	 * お問い合わせを閉じる.
	 *
	 * @param cid お問い合わせID
	 * @param callback コールバックインタフェース
	 */
	public static void deleteInquiryResponse(int cid, ResponseCallback callback) {
		// updateFlag rejects flag 2, so 2 is sent only through this method.
		int flag = 2;

		putFlag(cid, flag, callback);
	}

	/**
	 * お問い合わせのフラグを更新.内部処理
	 *
	 * @param cid お問い合わせID
	 * @param flag フラグ
	 * @param callback コールバックインタフェース
	 */
	private static void putFlag(int cid, int flag, ResponseCallback callback) {
		StringBuilder path = new StringBuilder();
		path.append("/v1/inquiry");
		path.append('/').append(cid);

		JSONObject obj = new JSONObject();
		try {
			obj.put("flag", flag);
		} catch (JSONException e) {
			// The key is a literal and the value an int, so put is not expected to fail. A failure
			// is rethrown, not reported to callback.
			throw new RuntimeException("System error", e);
		}

		ApiRequest req = new ApiRequest()
				.setPath(path.toString())
				.setMethod(ApiRequest.HttpMethod.PUT)
				.setBody(new CookedRequestBody(obj.toString()));
		req.send(new CookedResponseDelegate(callback));
	}

	/**
	 * お問い合わせを作成.
	 *
	 * @param subject 件名
	 * @param body 内容
	 * @param uid ユーザID(任意)
	 * @param callback コールバックインタフェース
	 */
	public static void sendInquiry(String subject, String body, Integer uid,
			ResponseCallback callback) {
		// 引数チェック
		if (subject == null || body == null) {
			// Only null is rejected here. Empty subject or body strings are still sent.
			ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		StringBuilder path = new StringBuilder();
		path.append("/v1/inquiry");

		JSONObject obj = new JSONObject();
		try {
			// uid is optional. When it is null the key is left out rather than sent as JSON null.
			if (uid != null) {
				obj.put("uid", uid.intValue());
			}
			obj.put("subject", subject);
			obj.put("body", body);
		} catch (JSONException e) {
			throw new RuntimeException("System error", e);
		}

		ApiRequest req = new ApiRequest()
				.setPath(path.toString())
				.setMethod(ApiRequest.HttpMethod.POST)
				.setBody(new CookedRequestBody(obj.toString()));
		req.send(new CookedResponseDelegate(callback));
	}
}
