/*
 * Reads and sets the player's invite code at the single path "/v1/invite_code", using a plain
 * request for reading and a PUT carrying {"invite_code": ...} for setting.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;
import unnamed.ApiRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteCodeApi {

    /*
     * 招待コード取得
     */

    public static void getInviteCode(final ResponseCallback callback) {

        ApiRequest request = new ApiRequest().setPath("/v1/invite_code");
        request.sendWrapped(new CookedResponseDelegate(callback));
    }

    /*
     * 招待コード設定
     */

    public static void setInviteCode(String inviteCode, final ResponseCallback callback) {

        JSONObject body = new JSONObject();

        // A failed put reports the fixed text "System error" instead of the exception message and
        // sends nothing. inviteCode itself is not checked, and a null value makes org.json drop
        // the key, leaving the body as {}.
        try {
            body.put("invite_code", inviteCode);
        } catch (JSONException e) {
            ErrorDispatcher.reportError(callback, "System error");
            return;
        }

        ApiRequest request = new ApiRequest()
                .setPath("/v1/invite_code")
                .setMethod(HttpMethod.PUT)
                .setBody(new CookedRequestBody(body.toString()));
        request.sendWrapped(new CookedResponseDelegate(callback));
    }
}
