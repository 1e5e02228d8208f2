/*
 * Sends a labelled log entry in two requests. It first fetches "/v1/log/settings" with caching
 * under the key "log". Then, inside an anonymous callback, it compares the player's verbosity with
 * the label's and posts to "/v1/log" only when the player's level is high enough. The caller's
 * callback is reached from that inner callback with a settings error, a check failure, the log
 * request's outcome or a plain success.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;
import unnamed.ApiRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログを送るAPIメソッドを提供するクラスです。<br>
 */

public class LogApi {

    private static final String TAG = LogApi.class.getSimpleName();

    private LogApi() {
    }

    /**
     * ログ設定を取得し、出力レベルに応じてログの記録を行います。<br>
     * プレイヤーの出力レベル（verbosity）がラベルの出力レベル以上の場合のみログを送信し、<br>
     * それ以外の場合は送信せずに成功として扱います。<br>
     *
     * @param label ログのラベル
     * @param jsonData 任意のJSONデータ
     * @param callback コールバック
     */

    public static void logIfVerbose(final String label, final String jsonData,
            final ResponseCallback callback) {

        // Runs when the settings response arrives. label, jsonData and callback are captured as
        // finals, so all checks on them happen only after the settings fetch completes.
        ResponseCallback settingsCallback = new ResponseCallback() {

            @Override
            public final void onSuccess(byte[] responseBody) {

                String strBody;
                int playerVerbosity;
                int labelVerbosity;

                strBody = BodyDecoder.decodeUtf8(responseBody);


                try {
                    JSONObject root = new JSONObject(strBody);
                    // The settings body must hold an integer "verbosity" and an object
                    // "verbosity_map". A missing or non-integer field, or a body that is not JSON,
                    // lands in the catch below.
                    playerVerbosity = root.getInt("verbosity");
                    JSONObject verbosityMap = root.getJSONObject("verbosity_map");
                    // A label absent from the map is reported as LABEL_NOT_FOUND rather than given
                    // a default level, so every label used must appear in the settings.
                    if (!verbosityMap.has(label)) {
                        ErrorDispatcher.reportError(callback, ErrorCode.LABEL_NOT_FOUND, null);
                        return;
                    }
                    labelVerbosity = verbosityMap.getInt(label);
                } catch (JSONException e) {
                    String errstr = "Can't parse response JSON or Label value not integer: "
                            + strBody;
                    ErrorDispatcher.reportError(callback, errstr);
                    return;
                }

                // Equal levels still log. For example, verbosity 3 with label level 3 sends the
                // entry, while label level 4 skips the request and calls onSuccess with
                // BodyDecoder.EMPTY_JSON_BYTES.
                if (playerVerbosity >= labelVerbosity) {

                    /* Log出力 */

                    try {
                        // These checks run only on the logging branch, so an empty jsonData goes
                        // unreported whenever the player's level is below the label's.
                        ArgumentValidator.requireNonEmpty(label);
                        ArgumentValidator.requireNonEmpty(jsonData);
                    } catch (IllegalArgumentException e) {
                        ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
                        return;
                    }

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(jsonData);
                    } catch (JSONException e) {
                        ErrorDispatcher.reportError(callback, ErrorCode.LOG_JSON_PARSE_ERROR, null);
                        return;
                    }

                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("label", label);
                        // jsonData is embedded as a parsed object, so "{"k":1}" is sent as
                        // "json_data":{"k":1} rather than as quoted text.
                        requestJson.put("json_data", jsonObject);
                    } catch (JSONException e) {
                        ErrorDispatcher.reportError(callback, "System error");
                        return;
                    }

                    ApiRequest request = new ApiRequest()
                            .setPath("/v1/log")
                            .setMethod(HttpMethod.POST)
                            .setBody(new CookedRequestBody(requestJson.toString()));
                    request.sendWrapped(new CookedResponseDelegate(callback));

                } else {

                    /* Log 出力不要 */


                    /* 普通に成功 */

                    callback.onSuccess(BodyDecoder.EMPTY_JSON_BYTES);
                }
            }

            // Settings failures are forwarded with the same code, message and body, so the caller
            // sees them the same way as failures of the log request itself.
            @Override
            public final void onError(int errorCode, String errorMessage, byte[] responseBody) {

                // 普通にコールバックに送る
                callback.onError(errorCode, errorMessage, responseBody);
                return;
            }
        };

        StringBuilder pathBuff = new StringBuilder();
        pathBuff.append("/v1/log/settings");

        // With caching enabled under key "log", repeated calls can be served from stored settings;
        // how long an entry lives is decided inside ApiRequest.
        ApiRequest request = new ApiRequest()
                .setPath(pathBuff.toString())
                .enableCache(true)
                .setCacheKey("log");
        request.sendWrapped(new CookedResponseDelegate(settingsCallback));
    }
}
