/*
 * Builds and sends asynchronous HTTP calls against one base URL. Callers chain setters for path,
 * method, body, token and cache options, then call send or sendWrapped. Either one hops to the
 * main thread and answers from ResponseCache when caching is on and a live entry exists. Otherwise
 * it issues the request through the shared HttpClientHolder, behind a handler chain that may store
 * the reply. The TLS scheme, persistent cookies, game id header and user agent are shared by all
 * requests, and the session helpers read or expire the player_session_id cookie.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;

/**
 * Fluent builder for one API call. The static fields hold the shared client, cookie store, base
 * URL and session counter. initialize sets them, so it must run before any send, getSessionId or
 * clearSession.
 */
public class ApiRequest{
	private static final char[] keystorePassword = "okunokami".toCharArray();
	private static final String logTag = ApiRequest.class.getSimpleName();
	/**
	 * Default body for every request that never calls setBody. One instance is shared, so every
	 * bodiless request's cache key ends in the same empty-body digest.
	 */
	private static final RequestBody EMPTY_BODY = new EmptyRequestBody();
	private static String baseUrl;
	private static HttpClientHolder client = null;
	private static CookieStore cookieStore;
	/**
	 * Reset to 0 by clearSession and settable from outside; sendWrapped reads it when it builds
	 * each RetryingCallback.
	 */
	private static int sessionCounter;

	public static void initialize(Context context, final String gameId, final String userAgent, final String baseUrl, final byte[] keyfile) {
		try {
			final ByteArrayInputStream keyin = new ByteArrayInputStream(keyfile);
			// The keyfile bytes are loaded as a keystore of type BKS, which feeds whichever socket
			// factory is chosen below.
			final KeyStore trusted = KeyStore.getInstance("BKS");
			trusted.load(keyin, keystorePassword);

			final SchemeRegistry schemeRegistry = new SchemeRegistry();

			// API level 17 and up uses the stock SSLSocketFactory over the loaded keystore. Older
			// levels use PinnedSSLSocketFactory, which also runs the platform checks and matches
			// the leaf certificate's signature against that keystore. Only https on port 443 is
			// registered either way.
			if (Build.VERSION.SDK_INT >= 17) {
				SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trusted);
				schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			} else {
				PinnedSSLSocketFactory sslSocketFactory = new PinnedSSLSocketFactory(trusted);
				schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			}

			client = new HttpClientHolder(schemeRegistry);
		} catch (Exception ex) {
			return;
		}

		// The store must be attached to the client's HttpContext so that response cookies,
		// including player_session_id, land where getSessionId and clearSession read them.
		cookieStore = new PersistentCookieStore(context);
		client.httpContext.setAttribute("http.cookie-store", cookieStore);
		// Set on the shared client rather than in the per-request headers map, so the game id
		// header and user agent go with every request.
		client.clientHeaderMap.put("X-Sakasho-Gameid", gameId);
		HttpProtocolParams.setUserAgent(client.httpClient.getParams(), userAgent);

		ApiRequest.baseUrl = baseUrl;

		// Replacing the instance drops every response cached before this initialize.
		ResponseCache.instance = new ResponseCache();

		// Runs last because it reads the cookieStore assigned above; it expires any session cookie
		// persisted by an earlier run and resets the counter.
		ApiRequest.clearSession();
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}
	private String path;

	public final ApiRequest setPath(final String path) {
		this.path = path;
		return this;
	}
	private HttpMethod method = HttpMethod.GET;

	public final ApiRequest setMethod(final HttpMethod method) {
		this.method = method;
		return this;
	}
	/**
	 * Per-request extra headers, filled only by setCdrfToken and, for PATCH, by the override
	 * header; buildHeaders turns them into an array at send time.
	 */
	private HashMap<String, String> headers = new HashMap<String, String>();
	private RequestBody body = EMPTY_BODY;

	public final ApiRequest setBody(final RequestBody body) {
		this.body = body;
		return this;
	}

	/**
	 * Copies each map entry into a BasicHeader. It returns null, not an empty array, when no
	 * header was added; with only a token set it yields one header.
	 */
	private Header[] buildHeaders() {
		Header[] headerArray = null;
		if (headers.size() != 0) {
			final List<Header> headerlist = new ArrayList<Header>();
			for (final Map.Entry<String, String> entry : headers.entrySet()) {
				headerlist.add(new BasicHeader(entry.getKey(), entry.getValue()));
			}
			headerArray = headerlist.toArray(new Header[0]);
		}
		return headerArray;
	}

	public final ApiRequest setCdrfToken(final String cdrfToken) {
		// A null token leaves any token set earlier in place instead of removing it.
		if (cdrfToken != null) {
			headers.put("X-Sakasho-CDRFToken", cdrfToken);
		}
		return this;
	}
	private boolean cacheEnabled = false;

	public final ApiRequest enableCache(final boolean useCache) {
		this.cacheEnabled = useCache;
		return this;
	}
	/**
	 * Names the ResponseCache bucket, used only after enableCache(true). Requests that never call
	 * setCacheKey share the "_default" bucket.
	 */
	private String cacheKey = "_default";

	public final ApiRequest setCacheKey(final String key) {
		this.cacheKey = key;
		return this;
	}

	/**
	 * Same steps as send, except that the caller's callback is wrapped in a RetryingCallback. That
	 * callback also gets this request and the sessionCounter value read when the Runnable runs.
	 */
	public final void sendWrapped(final ResponseCallback callback) {
		SakashoSystem.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				ResponseCallback wrappedCallback = new RetryingCallback(callback, ApiRequest.this, sessionCounter);

				final String url;
				if (cacheEnabled) {
					// This local body shadows the field only inside the block; the post and put
					// calls below use the request body field. A hit calls onSuccess with a copy of
					// the stored bytes and sends nothing.
					final byte[] body = ResponseCache.instance.get(cacheKey, buildUrlKey());
					if (body != null) {
						wrappedCallback.onSuccess(body);
						return;
					}
				}
				// The path is appended as it stands, query included, so "/v1/schedules?label=2"
				// reaches the server unchanged after the base URL.
				url = baseUrl + path;
				AsyncResponseHandler responseHandler = new CallbackResponseHandler(wrappedCallback);

				if (cacheEnabled) {
					// The cache handler wraps the callback handler. It sees the response first and
					// may store it under the same bucket and key used for the lookup above, then
					// passes it on.
					responseHandler = new CacheControlHandler(cacheKey, buildUrlKey(), responseHandler);
				}

				// GET and DELETE carry no body. POST and PUT send the body's entity and content
				// type.
				switch (method) {
					case GET:
						client.get(null, url, buildHeaders(), null, responseHandler);
						break;
					case POST:
						client.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), responseHandler);
						break;
					case PUT:
						client.put(null, url, buildHeaders(), body.getEntity(), body.getContentType(), responseHandler);
						break;
					case DELETE:
						client.delete(null, url, buildHeaders(), responseHandler);
						break;
					case PATCH:
						// PATCH is sent as a POST with a method override header
						headers.put("X-HTTP-Method-Override", method.name());
						client.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), responseHandler);
						break;
					// Reachable only if HttpMethod gains a constant that has no case here.
					default: {
						throw new RuntimeException("Unsupported http method: " + method);
					}

				}
			}
		});
	}

	/**
	 * Same flow as sendWrapped, but the caller's callback receives results directly, with no
	 * RetryingCallback in between.
	 */
	public final void send(final ResponseCallback callback) {
		SakashoSystem.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				final String url;
				if (cacheEnabled) {
					final byte[] body = ResponseCache.instance.get(cacheKey, buildUrlKey());
					if (body != null) {
						callback.onSuccess(body);
						return;
					}
				}
				url = baseUrl + path;
				AsyncResponseHandler responseHandler = new CallbackResponseHandler(callback);
				if (cacheEnabled) {
					responseHandler = new CacheControlHandler(cacheKey, buildUrlKey(), responseHandler);
				}

				switch (method) {
					case GET:
						client.get(null, url, buildHeaders(), null, responseHandler);
						break;
					case POST:
						client.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), responseHandler);
						break;
					case PUT:
						client.put(null, url, buildHeaders(), body.getEntity(), body.getContentType(), responseHandler);
						break;
					case DELETE:
						client.delete(null, url, buildHeaders(), responseHandler);
						break;
					case PATCH:
						// PATCH is sent as a POST with a method override header
						headers.put("X-HTTP-Method-Override", method.name());
						client.post(null, url, buildHeaders(), body.getEntity(), body.getContentType(), responseHandler);
						break;
					default: {
						throw new RuntimeException("Unsupported http method: " + method);
					}

				}
			}
		});
	}

	public static enum HttpMethod {
		GET, POST, PUT, DELETE, PATCH
	}

	/**
	 * Key within a bucket: the path, a newline, then the body's cache key. For example,
	 * "/v1/ng_words" with the default body becomes "/v1/ng_words\n" plus the empty-body digest.
	 * Two POSTs to one path with different JSON therefore get distinct keys.
	 */
	private String buildUrlKey() {
		final StringBuilder sb = new StringBuilder();
		sb.append(path);
		if (body != null) {
			sb.append('\n').append(body.getCacheKey());
		}
		return sb.toString();
	}

	/**
	 * Returns the URL-decoded value of the first player_session_id cookie, or null if there is
	 * none. For example, "abc%3D" becomes "abc=", and a literal '+' becomes a space.
	 */
	public static String getSessionId() {
		final List<Cookie> cookies = cookieStore.getCookies();
		for (final Cookie cookie : cookies) {
			if ("player_session_id".equals(cookie.getName())) {
				try {
					return URLDecoder.decode(cookie.getValue(), "UTF-8");
				} catch (final UnsupportedEncodingException e) {
					// Can't happen
					throw new RuntimeException("Can't happen!", e);
				}
			}
		}
		return null;
	}

	public static void setSessionCounter(final int counter) {
		sessionCounter = counter;
	}

	public static int getSessionCounter() {
		return sessionCounter;
	}

	/**
	 * Adds an empty cookie with the matching cookie's name, domain and path and an expiry at the
	 * epoch, which marks it expired in place of the stored one. It then clears the login-side
	 * session id and zeroes the counter.
	 */
	public static void clearSession() {
		final List<Cookie> cookies = cookieStore.getCookies();
		for (final Cookie cookie : cookies) {
			if ("player_session_id".equals(cookie.getName())) {
				final BasicClientCookie unsetCookie = new BasicClientCookie("player_session_id", "");
				unsetCookie.setDomain(cookie.getDomain());
				unsetCookie.setPath(cookie.getPath());
				unsetCookie.setExpiryDate(new Date(0));
				cookieStore.addCookie(unsetCookie);
				// Only the first matching cookie is replaced.
				break;
			}
		}
		SakashoLogin.updateSessionId("");
		sessionCounter = 0;
	}

}
