/*
 * Forwards each response to native code, tagged with the platform id given at construction. A
 * success sends the UTF-8 decoded body; an error sends the response code plus a single error
 * string.
 */
package jp.obtarel.sakasho.core.delegate;


import unnamed.BodyDecoder;
import unnamed.ResponseCallback;
import unnamed.ResponseErrorParser;

public class PlatformDelegate implements ResponseCallback {
	static {
		try {
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
		}
	}

	private static final String logTag = PlatformDelegate.class.getSimpleName();

	private int platformId;

	public PlatformDelegate(int platformId) {
		this.platformId = platformId;
	}

	@Override
	public void onSuccess(byte[] responseBody) {
		sendToPlatform(platformId, BodyDecoder.decodeUtf8(responseBody));
	}

	@Override
	public void onError(int responseCode, String errorCode, byte[] responseBody) {
		// The error code and the raw body are merged into one JSON string, with null as the middle
		// argument.
		sendToPlatform(platformId, responseCode, ResponseErrorParser.mergeErrorJson(errorCode, null, responseBody));
	}

	private static native void sendToPlatform(int platformId, String responseBody);

	private static native void sendToPlatform(int platformId, int responseCode, String errorString);
}
