/*
 * Builds one Apache HTTP client with fixed timeouts and a retry handler, then sends GET, POST, PUT
 * and DELETE requests through it without blocking the caller. POST and PUT get their entity and
 * optional Content-Type first. execute then adds the shared client headers and the per-call
 * headers, and hands the request, the shared client and the shared context to an HttpRetryTask on
 * a thread pool. The verb methods return at once, so results reach the AsyncResponseHandler only
 * through that task.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The shared HTTP client: every request gets the client headers and runs as an
 * {@link HttpRetryTask} on a thread pool.
 */
public final class HttpClientHolder {
	/**
	 * Used for both the connect timeout and the socket read timeout, so a read that stalls also
	 * fails after 20 seconds.
	 */
	private static final int TIMEOUT_MILLIS = 20000;
	private static final int MAX_RETRIES = 3;

	public final DefaultHttpClient httpClient;
	/**
	 * One context instance is passed to every task, so all requests in flight share its
	 * attributes.
	 */
	public final HttpContext httpContext = new BasicHttpContext();
	public final Map<String, String> clientHeaderMap = new HashMap<String, String>();
	/**
	 * A cached pool starts a new thread whenever none is idle and has no upper bound, so submitted
	 * requests are not queued behind each other.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	public HttpClientHolder(SchemeRegistry schemeRegistry) {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		// The thread-safe connection manager lets the pool's threads use this single client at the
		// same time.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		// Allows up to three retries after an I/O failure; false means a request whose bytes were
		// already sent is not retried.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(MAX_RETRIES, false));
	}

	public void get(Context context, String url, Header[] headers, Object params, AsyncResponseHandler handler) {
		execute(new HttpGet(url), headers, handler);
	}

	public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
			AsyncResponseHandler handler) {
		execute(withEntity(new HttpPost(url), entity, contentType), headers, handler);
	}

	public void put(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
			AsyncResponseHandler handler) {
		execute(withEntity(new HttpPut(url), entity, contentType), headers, handler);
	}

	public void delete(Context context, String url, Header[] headers, AsyncResponseHandler handler) {
		execute(new HttpDelete(url), headers, handler);
	}

	private static HttpUriRequest withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity,
			String contentType) {
		request.setEntity(entity);
		if (contentType != null) {
			request.setHeader("Content-Type", contentType);
		}
		return request;
	}

	private void execute(HttpUriRequest request, Header[] headers, AsyncResponseHandler handler) {
		// Client headers are set first and per-call headers after, because setHeader replaces an
		// existing header of the same name. For example, a client entry and a per-call Header both
		// named Accept leave only the per-call value. A client entry named Content-Type likewise
		// overwrites the one withEntity set.
		for (Map.Entry<String, String> entry : clientHeaderMap.entrySet()) {
			request.setHeader(entry.getKey(), entry.getValue());
		}
		if (headers != null) {
			for (Header header : headers) {
				request.setHeader(header);
			}
		}
		threadPool.submit(new HttpRetryTask(httpClient, httpContext, request, handler));
	}
}
