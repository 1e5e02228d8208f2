/*
 * Callbacks for one request's life: start, response, each retry with its count, failure with
 * status, headers and body, finish, or cancel.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Receives the stages of one {@link HttpRetryTask}.
 */
interface RequestListener {
	void onStart();

	void onResponse(HttpResponse response) throws IOException;

	void onRetry(int retryCount);

	void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);

	void onFinish();

	void onCancel();
}
