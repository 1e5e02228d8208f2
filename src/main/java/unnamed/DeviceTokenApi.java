/*
 * Registers and removes this device's push token on the server. Both calls share one guard: a
 * token that fails validation is reported as DEVICE_TOKEN_NOT_READY and nothing is sent.
 * Registration POSTs the token in a JSON body to a fixed path, while removal puts the URL-encoded
 * token into the path of a DELETE. Both hand the response to the callback through
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.body.CookedRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIs related to device tokens.
 */
public final class DeviceTokenApi
{
    /**
     * Registers the device token.
     * 
     * @param deviceToken
     *            The device token string.
     * @param cb
     *            The async callback.
     */
    public static void registerDeviceToken(
            final String deviceToken,
            final ResponseCallback cb)
    {
        try {
            ArgumentValidator.requireNonEmpty(deviceToken);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.reportError(cb, ErrorCode.DEVICE_TOKEN_NOT_READY, null);
            return;
        }
        final StringBuilder path = new StringBuilder();
        path.append("/v1/push_notification/device_token");

        final JSONObject json = new JSONObject();

        try {
            json.put("device_token", deviceToken);
        } catch (final JSONException e) {
            // If the JSON body cannot be built, the call ends with a message error and no request
            // goes out.
            ErrorDispatcher.reportError(cb, "Can't make JSON.");
            return;
        }

        new ApiRequest()
                .setPath(path.toString())
                .setMethod(ApiRequest.HttpMethod.POST)
                .setBody(new CookedRequestBody(json.toString()))
                .sendWrapped(new CookedResponseDelegate(cb));
    }

    /**
     * Deletes the device token.
     * 
     * @param deviceToken
     *            The device token string.
     * @param cb
     *            The async callback.
     */
    public static void unregisterDeviceToken(
            final String deviceToken,
            final ResponseCallback cb)
    {
        try {
            ArgumentValidator.requireNonEmpty(deviceToken);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.reportError(cb, ErrorCode.DEVICE_TOKEN_NOT_READY, null);
            return;
        }
        final StringBuilder path = new StringBuilder();
        // The token becomes the last path segment, so the token abc gives
        // /v1/push_notification/device_token/abc.
        path.append("/v1/push_notification/device_token/")
                .append(UrlEncoder.encode(deviceToken));

        new ApiRequest()
                .setPath(path.toString())
                .setMethod(ApiRequest.HttpMethod.DELETE)
                .sendWrapped(new CookedResponseDelegate(cb));
    }
}
