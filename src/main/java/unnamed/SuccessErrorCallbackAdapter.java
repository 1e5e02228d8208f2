package unnamed;

import jp.obtarel.sakasho.api.SakashoError;
import jp.obtarel.sakasho.api.SakashoSystem;

/**
 * {@link ResponseCallback}を{@link SakashoSystem.OnSuccess}と{@link SakashoSystem.OnError}に変換するクラス.
 */
public class SuccessErrorCallbackAdapter implements ResponseCallback {

	/** ログ用のTAG. */
	private static final String TAG = SuccessErrorCallbackAdapter.class.getSimpleName();

	/** コールバックインタフェース1. サーバからの正常応答に対応する処理が実装 */
	private final SakashoSystem.OnSuccess successListener;

	/** コールバックインタフェース2. サーバからの異常応答に対応する処理が実装 */
	private final SakashoSystem.OnError errorListener;

	/**
	 * コンストラクタ.
	 *
	 * @param successListener サーバからの正常応答に対応する処理
	 * @param errorListener サーバからの異常応答に対応する処理
	 */
	public SuccessErrorCallbackAdapter(
			SakashoSystem.OnSuccess successListener, SakashoSystem.OnError errorListener) {

		// Neither listener is checked here. Each one is called only when its kind of response
		// arrives.
		this.successListener = successListener;
		this.errorListener = errorListener;
	}

	/** 
	 * サーバからの正常応答に対応する処理.
	 */
	@Override
	public final void onSuccess(byte[] bytes) {
		// A null body decodes to null, and successListener receives that null as is.
		String value = BodyDecoder.decodeUtf8(bytes);


		successListener.onSuccess(value);
	}

	/**
	 * サーバからの異常応答に対応する処理.
	 *
	 * @param code エラーコード
	 * @param message メッセージ
	 * @param body レスポンスデータ
	 */
	@Override
	public final void onError(int code, String message, byte[] body) {

		// The code, the message and the raw body are combined into one SakashoError before
		// errorListener sees it.
		SakashoError error = SakashoError.build(code, message, body);

		errorListener.onError(error);
	}

}
