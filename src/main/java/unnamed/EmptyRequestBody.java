/*
 * Stands for a request with no payload: zero bytes sent as application/octet-stream. Its cache key
 * is computed once from those empty bytes and shared by all instances.
 */
package unnamed;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public final class EmptyRequestBody implements RequestBody {
	private static final byte[] EMPTY_BYTES = new byte[0];
	private static final String EMPTY_HASH = Sha1Util.sha1Hex(EMPTY_BYTES);
	private final HttpEntity entity;

	public EmptyRequestBody() {
		this.entity = new ByteArrayEntity(EMPTY_BYTES);
	}

	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public HttpEntity getEntity() {
		return entity;
	}

	@Override
	public String getCacheKey() {
		return EMPTY_HASH;
	}

}
