/*
 * Validates a game event ID and its JSON payload, then posts both together as one JSON body to
 * "/v1/hadoop_log". Every failed check reports through callback and returns early, so a request is
 * built only when both the ID and the payload pass.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;
import unnamed.ApiRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hadoopのログを送るAPIメソッドを提供するクラスです。<br>
 */

public class HadoopLogApi {

    private static final String TAG = HadoopLogApi.class.getSimpleName();

    private HadoopLogApi() {
    }

    /**
     * ゲーム内イベントを送信します。<br>
     * イベントIDが空または「_」で始まる場合、jsonDataがnullまたはJSONとして不正な場合はエラーになります。<br>
     * 
     * @param eventId 定義したイベントID
     * @param jsonData イベントに付随するJSONデータ
     * @param callback コールバック
     */

    public static void sendEvent(String eventId, String jsonData, ResponseCallback callback) {

        /*
         * Check the EventId
         */

        if (eventId == null || eventId.length() == 0 || eventId.startsWith("_")) {
            // A null, empty or underscore-prefixed ID is rejected before the payload is examined,
            // so for example "_start" fails here even with valid JSON.
            ErrorDispatcher.reportError(callback, ErrorCode.INVALID_EVENT_ID, null);
            return;
        }

        /*
         * Check the JSON format
         */

        JSONObject jsonObj = null;
        // badJson starts true and only a successful parse clears it, so a null jsonData and an
        // unparseable one both take the INVALID_JSON_DATA path. The payload must be a JSON object,
        // so "[1,2]" also fails.
        boolean badJson = true;
        if (jsonData == null) {
            jsonObj = null;
        } else {
            try {
                jsonObj = new JSONObject(jsonData);
                badJson = false;
            } catch (JSONException e) {
                jsonObj = null;
            }
        }

        if (badJson) {
            ErrorDispatcher.reportError(callback, ErrorCode.INVALID_JSON_DATA, null);
            return;
        }

        /*
         * Build json object
         */

        JSONObject inputBody = new JSONObject();
        try {
            inputBody.put("event_id", eventId);
            // The parsed object is nested rather than the original string, so jsonData {"a":1}
            // yields "json_data":{"a":1} beside "event_id".
            inputBody.put("json_data", jsonObj);
        } catch (JSONException je) {
            ErrorDispatcher.reportError(callback, je.getMessage());
            return;
        }

        /*
         * Send
         */

        ApiRequest request = new ApiRequest()
                .setPath("/v1/hadoop_log")
                .setMethod(HttpMethod.POST)
                .setBody(new CookedRequestBody(inputBody.toString()));

        request.sendWrapped(new CookedResponseDelegate(callback));
    }
}
