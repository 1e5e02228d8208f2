package jp.obtarel.sakasho.core.network;

/**
 * A response body that the native side could not read.
 */
public class InvalidResponseException extends Exception {
	public InvalidResponseException(String message) {
		super(message);
	}
}
