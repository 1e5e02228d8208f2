/*
 * Fetches, creates, deletes and updates message queues, and two of the calls also save player data
 * in the same request. Each method checks its arguments, then parses caller-supplied JSON strings
 * into objects so they are embedded as nested JSON rather than quoted text. It then builds a path
 * and sends it via sendWrapped with a CookedResponseDelegate around the caller's callback. Any
 * check or parse failure is reported on callback with an ErrorCode or message, and the method
 * returns before a request exists. The two player-data methods also put URL-encoded dataNames into
 * the path and attach cdrfToken to the request.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;
import unnamed.ApiRequest.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message Queueを扱うAPIメソッドを提供するクラスです。<br>
 */

public final class MessageQueueApi {

    /**
     * メッセージキューを取得します。<br>
     *
     * @param ipp 1ページあたりの最大表示件数
     * @param callback コールバック
     */

    public static void getMessageQueues(int ipp, final ResponseCallback callback) {

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/message_queues");

        // Only ipp is sent, with no page parameter, e.g. 30 gives "/v1/message_queues?ipp=30".
        pathBuff.append("?ipp=").append(ipp);

        ApiRequest request = new ApiRequest().setPath(pathBuff.toString());
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * メッセージキューの送信機能です。<br>
     * メッセージキューを作成して該当プレイヤーに送信します。<br>
     *
     * @param playerIds メッセージ送信プレイヤーIDのint配列
     * @param messageStr メッセージのJSON文字列
     * @param expiredAtStr 期限切れとなる日時
     * @param serverDeleteFlag メッセージの受信後にサーバーから削除するかどうか
     * @param callback コールバック
     */

    public static void createMessageQueue(int[] playerIds, String messageStr,
            String expiredAtStr, boolean serverDeleteFlag, final ResponseCallback callback) {

        JSONObject jsonObj = new JSONObject();
        JSONArray playerIdsArray = new JSONArray();
        JSONObject messageJson;

        // parse string to json object
        try {
            // messageStr must parse as a JSON object; an array or invalid text gives
            // MESSAGE_JSON_PARSE_ERROR before any body is built.
            messageJson = new JSONObject(messageStr);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.MESSAGE_JSON_PARSE_ERROR, null);
            return;
        }

        // build json object
        try {
            // Player IDs are copied one by one into a JSONArray so the body holds a numeric array,
            // e.g. {10, 11} becomes "player_ids":[10,11].
            for (int i = 0, n = playerIds.length; i < n; i++) {
                playerIdsArray.put(playerIds[i]);
            }
            jsonObj.put("player_ids", playerIdsArray);
            jsonObj.put("message", messageJson);
            // expiredAtStr is passed through as given, with no format check here.
            jsonObj.put("expired_at", expiredAtStr);
            jsonObj.put("server_delete_flag", serverDeleteFlag);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        // send request
        ApiRequest request = new ApiRequest()
                .setPath("/v1/message_queues")
                .setMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(jsonObj.toString()));
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * メッセージキューの送信機能です。<br>
     * メッセージキューを作成して該当プレイヤーに送信し、あわせてプレイヤーデータを保存します。<br>
     *
     * @param playerIds メッセージ送信プレイヤーIDのint配列
     * @param messageStr メッセージのJSON文字列
     * @param expiredAtStr 期限切れとなる日時
     * @param serverDeleteFlag メッセージの受信後にサーバーから削除するかどうか
     * @param dataNames パスに指定するID列（URLエンコードされる）
     * @param playerData 保存するプレイヤーデータのJSON文字列
     * @param cdrfToken リクエストに付与するトークン
     * @param callback コールバック
     */

    public static void sendMessageToPlayers(int[] playerIds, String messageStr,
            String expiredAtStr, boolean serverDeleteFlag, String[] dataNames, String playerData,
            String cdrfToken, final ResponseCallback callback) {

        // Only dataNames is checked up front. playerIds is not validated in this method.
        try {
            ArgumentValidator.requireNonEmptyArray(dataNames);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject jsonObj = new JSONObject();
        JSONArray playerIdsArray = new JSONArray();
        JSONObject messageJson;

        // parse string to json object
        try {
            messageJson = new JSONObject(messageStr);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.MESSAGE_JSON_PARSE_ERROR, null);
            return;
        }

        // playerData is parsed only after messageStr, so when both are invalid the caller sees
        // MESSAGE_JSON_PARSE_ERROR.
        JSONObject newPlayerData;
        try {
            newPlayerData = new JSONObject(playerData);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.PLAYER_DATA_JSON_PARSE_ERROR, null);
            return;
        }

        // build json object
        try {
            for (int i = 0, n = playerIds.length; i < n; i++) {
                playerIdsArray.put(playerIds[i]);
            }
            jsonObj.put("player_ids", playerIdsArray);
            jsonObj.put("message", messageJson);
            jsonObj.put("expired_at", expiredAtStr);
            jsonObj.put("server_delete_flag", serverDeleteFlag);
            // The player data goes into the same body under "player_save_data", so the message and
            // the save travel in one request.
            jsonObj.put("player_save_data", newPlayerData);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/player");

        // The first name gets a leading slash and later ones a comma, each passed through
        // UrlEncoder.encode. For example, {"a", "b"} gives "/v1/player/a,b/message_queues/send".
        for (int i = 0; i < dataNames.length; i++) {
                if (i == 0) {
                pathBuff.append("/").append(UrlEncoder.encode(dataNames[i]));
            } else {
                pathBuff.append(",").append(UrlEncoder.encode(dataNames[i]));

            }
        }

        pathBuff.append("/message_queues/send");

        // This is sent as PUT to the player path, unlike the POST in createMessageQueue, with
        // cdrfToken set on the request.
        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setCdrfToken(cdrfToken)
                .setMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(jsonObj.toString()));
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * メッセージキューを削除します。<br>
     *
     * @param queueIds 削除対象のキューIDのint配列
     * @param callback コールバック
     */

    public static void deleteMessageQueues(int[] queueIds, final ResponseCallback callback) {

        try {
            ArgumentValidator.requireNonEmptyIntArray(queueIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT , null);
            return;
        }

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/message_queues");
        // The first ID gets the slash and later ones a comma, e.g. {7, 9} gives DELETE
        // "/v1/message_queues/7,9". The array has already been checked as non-empty above.
        for (int i = 0; i < queueIds.length; i++) {
            if (i == 0) {
                pathBuff.append("/").append(queueIds[i]);
            } else {
                pathBuff.append(",").append(queueIds[i]);
            }
        }
        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setMethod(HttpMethod.DELETE);
        request.sendWrapped(new CookedResponseDelegate(callback));
    }


    /**
     * メッセージキューを更新し、あわせてプレイヤーデータ（セーブデータ）を保存します。
     *
     * @param messageQueueIds パスの message_queues 以降に指定するIDのint配列
     * @param dataNames パスの player 以降に指定するID列（URLエンコードされる）
     * @param saveData 保存するデータのJSON文字列
     * @param cdrfToken リクエストに付与するトークン
     * @param callback コールバック
     */

    public static void updatePlayerMessageQueues(int[] messageQueueIds, String[] dataNames,
                                           String saveData, String cdrfToken, ResponseCallback callback) {
        // Both arrays are checked before saveData is parsed, so an empty ID array reports
        // ILLEGAL_ARGUMENT even when saveData is also invalid.
        try {
            ArgumentValidator.requireNonEmptyIntArray(messageQueueIds);
            ArgumentValidator.requireNonEmptyArray(dataNames);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject newPlayerData;
        try {
            newPlayerData = new JSONObject(saveData);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, ErrorCode.PLAYER_DATA_JSON_PARSE_ERROR, null);
            return;
        }


        // The string IDs from dataNames go after /v1/player, and messageQueueIds goes after
        // /message_queues. For example, {"x"} and {3,4} give "/v1/player/x/message_queues/3,4".
        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/player");


        // Data names are URL-encoded and joined exactly as in sendMessageToPlayers.
        for (int i=0; i < dataNames.length; i++) {
            if (i == 0) {
                pathBuff.append("/").append(UrlEncoder.encode(dataNames[i]));
            } else {
                pathBuff.append(",").append(UrlEncoder.encode(dataNames[i]));
            }
        }


        pathBuff.append("/message_queues");


        // Queue IDs follow the same slash-then-comma pattern as the data names, placed after the
        // message_queues segment.
        for (int i = 0; i < messageQueueIds.length; i++) {
            if (i == 0) {
                pathBuff.append("/").append(messageQueueIds[i]);
            } else {
                pathBuff.append(",").append(messageQueueIds[i]);

            }
        }

        // Unlike sendMessageToPlayers, the body is only the parsed save data with no wrapper
        // object, so saveData {"lv":2} is sent as {"lv":2}.
        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .setCdrfToken(cdrfToken)
                .setMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(newPlayerData.toString()));
        request.sendWrapped(new CookedResponseDelegate(callback));
    }
}
