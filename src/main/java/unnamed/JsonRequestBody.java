/*
 * Wraps a JSON string as a UTF-8 StringEntity sent as application/json. The cache key is the
 * Sha1Util.sha1Hex digest of the string, so identical JSON text yields the same key in
 * ApiRequest's cache lookups.
 */
package unnamed;



import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class JsonRequestBody implements RequestBody {
	private static final String logTag = JsonRequestBody.class.getSimpleName();
	private HttpEntity entity;
	private String cacheKey;

	public JsonRequestBody(final String body) {
		try {
			this.entity = new StringEntity(body, "UTF-8");
		} catch (final java.nio.charset.UnsupportedCharsetException e) {
			// Can't happen
			throw new RuntimeException("Can't happen!", e);
		}
		// The key is taken from the original string rather than from the entity, so it matches for
		// any two bodies with equal text.
		this.cacheKey = Sha1Util.sha1Hex(body);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	@Override
	public HttpEntity getEntity() {
		return entity;
	}

	@Override
	public String getCacheKey() {
		return cacheKey;
	}
}
