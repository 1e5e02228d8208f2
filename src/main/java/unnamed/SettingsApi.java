/*
 * Requests /v1/settings and hands the response to the callback through a CookedResponseDelegate;
 * it also declares a callback type that receives a response as a JSONObject.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 設定情報APIラッパークラス.
 */
public class SettingsApi {
	
	private static final String TAG = SettingsApi.class.getSimpleName();

	private SettingsApi() {
	}

	/**
	 * 設定情報取得.
	 * @param callback コールバックインタフェース
	 */
	public static void getSettings(ResponseCallback callback) {

		ApiRequest req = new ApiRequest().setPath("/v1/settings");
		req.send(new CookedResponseDelegate(callback));
	}

	/**
	 * HTTPレスポンスデータ(objに変換)、コールバックインタフェース
	 */
	public interface JsonCallback {
		void onResult(JSONObject obj) throws JSONException;
	}

}
