package unnamed;

import java.util.Map;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NgWordApi {
    private static final String logTag = NgWordApi.class.getSimpleName();

    /** Prevent instantiation */
    private NgWordApi() {
    }

    /**
     * Gets a list of NG words.
     *
     * @param callback
     *            the callback
     */
    public static void getNgWords(final ResponseCallback callback) {
        // The only cached call here. Responses stay in bucket "ngwords" for the server's max-age,
        // and a fresh hit skips the network.
        new ApiRequest().setPath("/v1/ng_words").enableCache(true).setCacheKey("ngwords")
                .sendWrapped(new CookedResponseDelegate(callback));
    }

    /**
     * Validates texts against NG words.
     *
     * @param targets the texts to check, cannot be null nor empty
     * @param callback the callback
     */
    public static void validateNgWords(final Map<String, String> targets, final ResponseCallback callback) {
        // A null or empty map is reported as ILLEGAL_ARGUMENT and nothing is sent.
        if (targets == null || targets.size() == 0) {
            ErrorDispatcher.reportError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // The body is {"targets": {...}}, built from the map's entries.
        final JSONObject body = new JSONObject();
        final JSONObject targetsBody = new JSONObject(targets);
        try {
            body.put("targets", targetsBody);
        } catch (final JSONException e) {
            // A JSONException from put is reported as a generic system error, not an argument
            // error.
            ErrorDispatcher.reportError(callback, "System error");
            return;
        }
        new ApiRequest().setPath("/v1/ng_word_validation").setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(body.toString()))
                .sendWrapped(new CookedResponseDelegate(callback));
    }
}
