package unnamed;

import android.content.Intent;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.kokuryu.SakashoPushNotificationListener;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知 / push notification
 * <p>
 * Mobage 環境では未対応 / not supported in the Mobage environment
 */
public class PushNotification {
	
	private static final String TAG  = PushNotification.class.getSimpleName();
	
	private PushNotification(){	}

	/**
	 * プッシュ通知が有効かを確認する / check if push notification is valid
	 * @return 有効ならtrue、無効ならfalse / returns true when valid, false otherwise
	 */
	public static boolean isPushAvailable(){
		// With no sender ID, push counts as available; the listener from createSenderIdListener
		// calls this again once the ID arrives.
		if (PushRegistration.getSenderId() != null) {
			return PushRegistration.registerWithGcm();
		} else {	
			// Sender Id が受信してから後で、 register を
			return true;
		}		
	}
	
	/**
	 * 初期化時に、Googleの送信IDを取得  / get the Google sending ID during initialization
	 * @return 送信IDを受け取るリスナ、不要なら null / the listener receiving the sender ID, or null if not needed
	 */
	public static SettingsApi.JsonCallback createSenderIdListener() {
		// No listener under Mobage or when the ID is already known, so registration is not
		// repeated from settings.
		if (SakashoSystem.dependsOnMobage() || PushRegistration.getSenderId() != null) {
			return null;
		}

		return  new SettingsApi.JsonCallback() {
			@Override
			public void onResult(JSONObject body) throws JSONException {
				String senderIds = JsonUtils.getStringOrNull(body, "android_gms_sender_id");
				if(senderIds != null) {
					PushRegistration.setSenderId(senderIds);
					// Called for its registration side effect; the result is ignored.
					PushNotification.isPushAvailable();
				}
			}
		};
	}
	
	/**
	 * プッシュ通知の定義リスナを設定 / set the push notification definition listener
	 * @param listener プッシュ通知リスナ / listener for push notifications
	 */
	public static void setListener(SakashoPushNotificationListener listener) {
		if (SakashoSystem.dependsOnMobage()) {
			// Under Mobage the listener is dropped without any error.
		} else {
			SakashoPushNotificationReceiver.setListener(listener);
		}
	}
	
	/**
	 * 新しい intent を受信する / receiving a new intent
	 * @param intent Intent
	 */
	public static void onNewIntent(Intent intent) {
		// Under Mobage the intent is ignored.
		if (!SakashoSystem.dependsOnMobage()) SakashoPushNotificationReceiver.onNewIntent(intent);
	}

	/**
	 * プッシュの受信を無効にし、端末トークンの登録を解除 / disable receiving push and unregister the device token
	 * @param callback レスポンスコールバック  / the response callback
	 */
	public static void unregister(final ResponseCallback callback){
		if (SakashoSystem.dependsOnMobage()) {
    			ErrorDispatcher.reportError(callback, 
    				ErrorCode.UNSUPPORTED_API_CALLED, 
    				null);
    			return;
    		}
		
		if (!PushRegistration.isGsfInstalled()) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.GCM_NOT_SUPPORTED,
					null);
			return;
		}

		// The local flag is turned off before the server call, so it stays off even if
		// unregistering the token fails.
		PushRegistration.disablePlayerPush();

		DeviceTokenApi.unregisterDeviceToken(PushRegistration.getRegistrationId(), new ResponseCallback() {
			@Override
			public void onSuccess(byte[] response) {
				// Cleared only after the server confirms. If the request failed, the version still
				// matches and a later checkStatus retries the unregister.
				PushRegistration.clearServerVersion();
				// callback is invoked directly here, so it must not be null.
				callback.onSuccess(response);
			}
			
			@Override
			public void onError(int code, String errorJson, byte[] responseBody) {
				callback.onError(code, errorJson, responseBody);
			}
		});
	}
	
	/**
	 * プッシュの受信を有効にし、必要なら端末トークンを登録 / enable receiving push and register the device token if needed
	 * @param callback レスポンスコールバック / the response callback
	 */
	public static void register(final ResponseCallback callback){
		if (SakashoSystem.dependsOnMobage()) {
    			ErrorDispatcher.reportError(callback, 
    				ErrorCode.UNSUPPORTED_API_CALLED, 
    				null);
    			return;
    		}
		
		if (!PushRegistration.isGsfInstalled()) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.GCM_NOT_SUPPORTED,
					null);
			return;
		}
		// Enabled before any request, so a failed registration leaves push on locally and
		// checkStatus retries it.
		PushRegistration.enablePlayerPush();
		if (!PushRegistration.isServerVersionMatching()) {
			DeviceTokenApi.registerDeviceToken(PushRegistration.getRegistrationId(), new ResponseCallback() {
				@Override
				public void onSuccess(byte[] response) {
					// Called only after the server has accepted the token.
					PushRegistration.storeServerVersion();
					callback.onSuccess(response);
				}
				
				@Override
				public void onError(int code, String errorJson, byte[] responseBody) {
					callback.onError(code, errorJson, responseBody);
				}
			});

			return;
		}
		callback.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);	
	}

	/**
	 * プッシュの受信設定ステータス取得 / get the push reception setting status
	 * @param callback レスポンスコールバック  / the response callback
	 */
	public static void checkStatus(final ResponseCallback callback) {
		if (SakashoSystem.dependsOnMobage()) {
    			ErrorDispatcher.reportError(callback, 
    				ErrorCode.UNSUPPORTED_API_CALLED, 
    				null);
    			return;
    		}
		
		if (!PushRegistration.isGsfInstalled()) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.GCM_NOT_SUPPORTED, 
					null);
			return;
		}

		// The reply is always built from the local flag, e.g. {"is_accepted":1} when enabled; the
		// server response body is discarded.
		final ResponseCallback wrapped = new ResponseCallback() {
			@Override
			public void onSuccess(byte[] response) {
				JSONObject obj = new JSONObject();
				try {
					if (PushRegistration.isPlayerPushEnabled()) {
						obj.put("is_accepted", 1);
					} else {
						obj.put("is_accepted", 0);
					}
				} catch (JSONException e) {
					ErrorDispatcher.reportError(callback, "Can't create json when check status");
					return;
				}

				callback.onSuccess(BodyDecoder.encodeUtf8(obj.toString()));	
			}
			
			@Override
			public void onError(int code, String errorJson, byte[] responseBody) {
				callback.onError(code, errorJson, responseBody);
			}
		};
		
		// Brings the server in line with the local flag: enabled but not registered means
		// register, disabled but registered means unregister, and otherwise nothing is sent.
		if (PushRegistration.isPlayerPushEnabled() && !PushRegistration.isServerVersionMatching()) {
			DeviceTokenApi.registerDeviceToken(PushRegistration.getRegistrationId(), new ResponseCallback() {
				@Override
				public void onSuccess(byte[] response) {
					PushRegistration.storeServerVersion();
					wrapped.onSuccess(response);
				}
				
				@Override
				public void onError(int code, String errorJson, byte[] responseBody) {
					wrapped.onError(code, errorJson, responseBody);
				}
			});
			return;
		} else if (!PushRegistration.isPlayerPushEnabled() && PushRegistration.isServerVersionMatching()) {
			DeviceTokenApi.unregisterDeviceToken(PushRegistration.getRegistrationId(), new ResponseCallback() {
				@Override
				public void onSuccess(byte[] response) {
					PushRegistration.clearServerVersion();
					wrapped.onSuccess(response);
				}
				
				@Override
				public void onError(int code, String errorJson, byte[] responseBody) {
					wrapped.onError(code, errorJson, responseBody);
				}
			});
			return;
		}
		// Server and flag already agree, so this answers without a request.
		wrapped.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);
	}
    
	/**
	 * 指定したプレイヤーIDにプッシュ送信 / send push to the specified player IDs
	 * @param ids プレイヤーID (最大1000件)  / the player IDs (at most 1000)
	 * @param body プッシュメッセージ  / the push message
	 * @param timeToLive TTL
	 * @param category カテゴリ / category
	 * @param badge バッジ数 / the number of badges
	 * @param sound サウンド ファイル名 / the name of the sound file
	 * @param messageTitle メッセージタイトル / the title of the message
	 * @param collapseKey コラプスキー / the collapse key
	 * @param largeIconName 大きいアイコンの名前 / the name of the large icon
	 * @param largeIconUrl 大きいアイコンのURL / the URL of the large icon
	 * @param smallIconName 小さいアイコンの名前 / the name of the small icon
	 * @param extras 追加データ (JSON) / extra data (JSON)
	 * @param callback 実行結果のコールバック / the callback on the execution result
	 */
	public static void sendPushToIds(int[] ids, String body, 
			Integer timeToLive, String category, Integer badge, 
	    	  String sound, String messageTitle, String collapseKey, String largeIconName, 
	    	  String largeIconUrl, String smallIconName, String extras, final ResponseCallback callback) {
		
		try {
			ArgumentValidator.requireNonEmptyIntArray(ids);
		} catch(IllegalArgumentException e) {
			ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
			return;
		}

		// Checked after the emptiness check; 1001 IDs give REQUEST_PARAMETER_NOT_ALLOWED.
		if(ids.length > 1000) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.REQUEST_PARAMETER_NOT_ALLOWED,
					null);
			return;
		}
		
		// Recipients become a comma list, e.g. [5, 9] becomes "5,9".
		StringBuilder recipientsBuff = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0)  recipientsBuff.append(',');
			recipientsBuff.append(ids[i]);
		}
		String recipients = recipientsBuff.toString();

		sendPush(recipients, body, timeToLive, category, badge, sound, 
			messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extras, callback);
	}
	
	/**
	 * フレンドユーザに対してPush通知を配信  / distributing push notification to friends
	 * @param body プッシュメッセージ / push message
	 * @param timeToLive TTL
	 * @param category カテゴリ / category
	 * @param badge バッジ数 / the number of badges
	 * @param sound サウンド ファイル名 / the name of the sound file
	 * @param messageTitle メッセージタイトル / the title of the message
	 * @param collapseKey コラプスキー  / the collapse key
	 * @param largeIconName 大きいアイコンの名前 / the name of the large icon
	 * @param largeIconUrl 大きいアイコンのURL / the URL of the large icon
	 * @param smallIconName 小さいアイコンの名前 / the name of the small icon
	 * @param extras 追加データ (JSON) / extra data (JSON)
	 * @param callback 実行結果のコールバック / the callback on the execution result
	 */
	public static void sendPushToFriends(String body, 
			Integer timeToLive, String category, Integer badge, 
	    	  String sound, String messageTitle, String collapseKey, String largeIconName, 
	    	  String largeIconUrl, String smallIconName, String extras, final ResponseCallback callback) {

		// Sent as the recipient_id string in place of an ID list; the Mobage and GSF checks happen
		// in sendPush.
		sendPush("@friends", body, timeToLive, category, badge, sound, 
				messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extras, callback);
	}

	/**
	 * アプリ内の全ユーザに対してPush通知を配信 / distributing push notification to all users
	 * @param body プッシュメッセージ / push message
	 * @param timeToLive TTL
	 * @param category カテゴリ / category
	 * @param badge バッジ数 / the number of badges
	 * @param sound サウンド ファイル名 / the name of the sound file
	 * @param messageTitle メッセージタイトル / the title of the message
	 * @param collapseKey コラプスキー / the collapse key
	 * @param largeIconName 大きいアイコンの名前 / the name of the large icon
	 * @param largeIconUrl 大きいアイコンのURL / the URL of the large icon
	 * @param smallIconName 小さいアイコンの名前 / the name of the small icon
	 * @param extras 追加データ (JSON) / extra data (JSON)
	 * @param callback 実行結果のコールバック / the callback on the execution result
	 */
	public static void sendPushToAll(String body, 
			Integer timeToLive, String category, Integer badge, 
	    	  String sound, String messageTitle, String collapseKey, String largeIconName, 
	    	  String largeIconUrl, String smallIconName, String extras, final ResponseCallback callback) {

		sendPush("@all", body, timeToLive, category, badge, sound, 
				messageTitle, collapseKey, largeIconName, largeIconUrl, smallIconName, extras, callback);		
	}
	
	/**
	 * プッシュ通知配信(内部共通処理) / distributing push notifications (shared internal process)
	 * @param recipient レシピエント / recipient
	 * @param body メッセージ本文 / message body
	 * @param timeToLive TTL
	 * @param category カテゴリ / category
	 * @param badge バッジ数 / the number of badges
	 * @param sound サウンド ファイル名 / the name of the sound file
	 * @param messageTitle メッセージタイトル / the title of the message
	 * @param collapseKey コラプスキー / the collapse key
	 * @param largeIconName 大きいアイコンの名前 / the name of the large icon
	 * @param largeIconUrl 大きいアイコンのURL / the URL of the large icon
	 * @param smallIconName 小さいアイコンの名前 / the name of the small icon
	 * @param extras 追加データ (JSON) / extra data (JSON)
	 * @param callback 実行結果のコールバック / the callback on the execution result
	 */
	private static void sendPush(String recipient, String body,
			Integer timeToLive, String category, Integer badge, String sound,
			String messageTitle, String collapseKey, String largeIconName, String largeIconUrl,
			String smallIconName, String extras, final ResponseCallback callback) {
		// These checks run after sendPushToIds has validated the IDs, so an ID error is reported
		// first.
		if (SakashoSystem.dependsOnMobage()) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.UNSUPPORTED_API_CALLED, 
					null);
			return;
		}
		
		if (!PushRegistration.isGsfInstalled()) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.GCM_NOT_SUPPORTED,
					null);
			return;
		}

		try {
			JSONObject extra = null;
			// Null or empty extras are left out; any other string must parse as a JSON object, or
			// the call fails with ILLEGAL_ARGUMENT.
			if (extras != null && extras.length() > 0) {
				extra = new JSONObject(extras);
			}

			JSONObject param = new JSONObject();
			param.put("recipient_id", recipient);
			param.put("message", body);
			// Integer fields are sent whenever non-null, zero included. Strings below are sent
			// only when non-empty, except category, which is sent even when empty.
			if (timeToLive != null) {
				param.put("time_to_live", timeToLive);
			}
			if (extra != null) {
				param.put("extras", extra);
			}
			if (category != null) {
				param.put("category", category);
			}
			if (badge != null) {
				param.put("badge", badge);
			}
			if (sound != null && sound.length() > 0) {
				param.put("sound", sound);
			}
			if (messageTitle != null && messageTitle.length() > 0) {
				param.put("message_title", messageTitle);
			}
			if (collapseKey != null && collapseKey.length() > 0) {
				param.put("collapse_key", collapseKey);
			}
			if (largeIconUrl != null && largeIconUrl.length() > 0) {
				param.put("large_icon_url", largeIconUrl);
			}
			if (largeIconName != null && largeIconName.length() > 0) {
				param.put("large_icon_name", largeIconName);
			}
			if (smallIconName != null && smallIconName.length() > 0) {
				param.put("small_icon_name", smallIconName);
			}

			String bodyStr = param.toString();

			ApiRequest request = new ApiRequest().setPath("/v1/push_notification").setBody(
					new CookedRequestBody(bodyStr)).setMethod(ApiRequest.HttpMethod.POST);
			request.sendWrapped(new CookedResponseDelegate(callback));
		} catch (JSONException e) {
			ErrorDispatcher.reportError(callback, 
					ErrorCode.ILLEGAL_ARGUMENT, 
					null);
			return;
		}
	}
	
	public static boolean clearPushSettings() {
		// Clears the player's push flag and the server version, as PushRegistration says.
		return PushRegistration.clearPushSettings();
	}
	
	public static void noop() {
	}

}
