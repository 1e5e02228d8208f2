/*
 * Sends a body-less POST to /v1/passphrase and hands the result to the callback, wrapped in a
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

public class PassphraseApi {
    private static final String TAG;

    private PassphraseApi() {
    }

    public static void fetch(ResponseCallback callbackDelegate) {
        ApiRequest apiRequest = new ApiRequest().
                setPath("/v1/passphrase").
                setMethod(ApiRequest.HttpMethod.POST);
        apiRequest.sendWrapped(new CookedResponseDelegate(callbackDelegate));
    }

    static {
        TAG = PassphraseApi.class.getSimpleName();
    }
}
