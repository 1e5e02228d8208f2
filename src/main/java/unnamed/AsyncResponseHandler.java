/*
 * Base for HTTP response handlers. onResponse reads the status, headers and the whole body on the
 * calling thread, then posts one runnable to the main looper, which calls onSuccess or onFailure.
 * The lifecycle callbacks do nothing by default.
 */
package unnamed;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Reads a response's status, headers and body, and hands them on the main looper to onSuccess
 * (status below 300) or to onFailure.
 */
public abstract class AsyncResponseHandler implements RequestListener {
	/**
	 * Bound to the main looper when the handler is built, so the results run on the main thread
	 * whichever thread built it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] body);

	@Override
	public abstract void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);

	@Override
	public void onResponse(HttpResponse response) throws IOException {
		final int status = response.getStatusLine().getStatusCode();
		final Header[] headers = response.getAllHeaders();
		final HttpEntity entity = response.getEntity();
		// No entity gives a null body, not an empty array; if reading throws IOException, nothing
		// is posted.
		final byte[] body = (entity != null) ? EntityUtils.toByteArray(entity) : null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A 204 goes to onSuccess; a 302 or 404 goes to onFailure with a null error.
				if (status < 300) {
					onSuccess(status, headers, body);
				} else {
					onFailure(status, headers, body, null);
				}
			}
		});
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRetry(int retryCount) {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onCancel() {
	}
}
