/*
 * Request body that keeps a string as UTF-8 bytes, passes them to the native cookRequest method
 * from the sakasho library each time an entity is built, and sends the result as
 * application/octet-stream. The cache key is computed once, in the constructor, from the bytes
 * before any native processing.
 */
package jp.obtarel.sakasho.core.network.body;

import java.io.UnsupportedEncodingException;


import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import unnamed.RequestBody;
import unnamed.Sha1Util;

public class CookedRequestBody implements RequestBody {

	private static final String className = CookedRequestBody.class.getSimpleName();
	
	private String cacheKey;
	private byte[] rawBytes;
	
	static {
		try{
			System.loadLibrary("sakasho");	
		}
		catch(UnsatisfiedLinkError e){
		}
	}
	
	public CookedRequestBody(String rawData){
		try {
			rawBytes = rawData.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) { 
			throw new RuntimeException("Can't happen!", e);
		}
		
		this.cacheKey = Sha1Util.sha1Hex(rawBytes);
	}

	@Override
	public final String getContentType() {
		return "application/octet-stream";
	}

	@Override
	public final HttpEntity getEntity() {
		// Native processing runs again on every call, and the cache key does not depend on its
		// output.
		return new ByteArrayEntity(cookRequest(rawBytes));
	}

	@Override
	public final String getCacheKey() {
		return cacheKey;
	}
	
	private native byte[] cookRequest(byte[] rawRequest);

}
