/*
 * Request payload: content type, HTTP entity, and a key that keeps cached responses apart.
 */
package unnamed;

import org.apache.http.HttpEntity;

public interface RequestBody {
	public String getContentType();
	public HttpEntity getEntity();
	public String getCacheKey();
}
