/*
 * Sends create, delete and read requests to the Facebook-linkage endpoint, with results delivered
 * to the caller's ResponseCallback. Linking caches its response under the key "facebook" and
 * unlinking drops that cache entry before deleting, so the two share one cache slot.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLinkage {
    private static final String TAG = FacebookLinkage.class.getSimpleName();

    /**
     * All members are static, so instances are blocked.
     */
    private FacebookLinkage() {
    }

    public static void linkFacebook(String accessToken, ResponseCallback callback) {
        JSONObject body = new JSONObject();
        // A null token sends an empty JSON object as the body.
        if (accessToken != null) {
            try {
                body.put("access_token", accessToken);
            } catch (JSONException e) {
                /* CANNOT HAPPEN */
                ErrorDispatcher.reportError(callback, "Can't create JSON");
                return;
            }
        }
        ApiRequest req = new ApiRequest();
        req.setPath("/v1/facebook_linkage")
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(body.toString()))
                .enableCache(true)
                .setCacheKey("facebook")
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    public static void unlinkFacebook(ResponseCallback callback) {
        // The entry is dropped before the DELETE is sent, so the cached link response is gone
        // whatever the server answers.
        ResponseCache.instance.remove("facebook");
        ApiRequest req = new ApiRequest();
        req.setPath("/v1/facebook_linkage")
                .setMethod(ApiRequest.HttpMethod.DELETE)
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    public static void getFacebookLinkage(ResponseCallback callback) {
        ApiRequest req = new ApiRequest();
        // Reads with the default method and no caching.
        req.setPath("/v1/facebook_linkage")
                .sendWrapped(new CookedResponseDelegate(callback));
    }
}
