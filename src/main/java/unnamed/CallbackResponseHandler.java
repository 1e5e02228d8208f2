/*
 * Adapts the HTTP handler's success and failure events to a ResponseCallback, passing only the
 * body on success and a status code, reason and body on failure. A status of 0 is rewritten to
 * NETWORK_ERROR's code and name, and a null callback silently drops both events.
 */
package unnamed;


import org.apache.http.Header;

public class CallbackResponseHandler extends AsyncResponseHandler
{
    private static final String TAG = CallbackResponseHandler.class
            .getSimpleName();
    private ResponseCallback callback;

    public CallbackResponseHandler(final ResponseCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final int httpStatus, final Header[] headers,
            final byte[] body)
    {
        if (callback != null) {
            callback.onSuccess(body);
        }
    }

    @Override
    public final void onFailure(final int httpStatus, final Header[] headers,
            final byte[] body, final Throwable e)
    {

        int statusCode = httpStatus;
        String reason = null;
        if (httpStatus == 0) {
            final ErrorCode error = ErrorCode.NETWORK_ERROR;
            statusCode = error.getCode();
            reason = error.getName();
        }

        if (callback != null) {
            callback.onError(statusCode, reason, body);
        }
    }
}
