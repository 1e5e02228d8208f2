/*
 * Builds request paths and bodies for the campaign endpoints and sends each through ApiRequest,
 * wrapping the caller's ResponseCallback in a CookedResponseDelegate so results come back through
 * it. listCampaigns and getCampaign leave the HTTP method at ApiRequest's default, while
 * redeemSerialCode sends a JSON body with PUT.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignApi {

    public static void listCampaigns(int page, int ipp, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/campaign");
        // For page 2 and ipp 20 the path becomes "/v1/campaign?page=2&ipp=20"; both values are
        // ints, so nothing needs URL encoding.
        path.append("?page=").append(page);
        path.append("&ipp=").append(ipp);
        ApiRequest req = new ApiRequest();
        req.setPath(path.toString())
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    public static void getCampaign(int campaignId, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/campaign");
        // Campaign 7 yields "/v1/campaign/7"; redeemSerialCode targets this same path, told apart
        // only by its method and body.
        path.append('/').append(campaignId);
        ApiRequest req = new ApiRequest();
        req.setPath(path.toString())
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    public static void redeemSerialCode(int campaignId, String serialCode, int serialCodeGroupId, ResponseCallback callback) {
        StringBuilder path = new StringBuilder();
        path.append("/v1/campaign");
        path.append('/').append(campaignId);
        JSONObject body = new JSONObject();
        try {
            // A null serialCode leaves the key out of the body, since org.json's put removes a key
            // given a null value.
            body.put("serial_code", serialCode);
            body.put("serial_code_group_id", serialCodeGroupId);
        } catch (JSONException e) {
            throw  new RuntimeException("System error", e);
        }
        ApiRequest req = new ApiRequest();
        req.setPath(path.toString())
                .setMethod(ApiRequest.HttpMethod.PUT)
                .setBody(new CookedRequestBody(body.toString()))
                .sendWrapped(new CookedResponseDelegate(callback));
    }

}
