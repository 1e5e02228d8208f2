/*
 * Decorates another response handler. Successful responses that carry a Cache-Control max-age are
 * stored in ResponseCache under the given bucket and key before the wrapped handler sees them, and
 * failures pass straight through uncached.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.apache.http.Header;

public class CacheControlHandler extends AsyncResponseHandler {
	private static final Pattern MAX_AGE_PATTERN = Pattern.compile("max-age=(\\d+)");
	private static final String logTag = CacheControlHandler.class.getSimpleName();
	private String cacheKey, url;
	private AsyncResponseHandler delegate;

	public CacheControlHandler(final String cacheKey, final String url, final AsyncResponseHandler delegate) {
		this.cacheKey = cacheKey;
		this.url = url;
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null url skips caching. Only the first header named exactly "Cache-Control" is
		// examined, and the loop ends there whether or not max-age was found.
		if (url != null) {
			for (final Header header : headers) {
				if ("Cache-Control".equals(header.getName())) {
					final String value = header.getValue();
					final Matcher m = MAX_AGE_PATTERN.matcher(value);
					if (m.find()) {
						long maxAge;
						try {
							maxAge = Long.parseLong(m.group(1));
						} catch (NumberFormatException e) {
							// A digit run too long for a long skips caching; the delegate below is
							// still called.
							break;
						}
						// Example: max-age=300 read at time t gives expiry t + 300000 ms, while
						// max-age=0 stores an entry that ResponseCache.get already treats as
						// expired.
						final long expiryMillis = System.currentTimeMillis() + (maxAge * 1000);
						ResponseCache.instance.put(cacheKey, url, responseBody, expiryMillis);
					}
					break;
				}
			}
		}
		delegate.onSuccess(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		delegate.onFailure(statusCode, headers, responseBody, error);
	}
}
