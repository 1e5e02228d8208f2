/*
 * Wraps a ResponseCallback so that each response body, success or error, is run through native
 * cookResponse on the SakashoSystem worker thread, and the result is then posted to the main
 * thread for the wrapped callback. Both handlers come from SakashoSystem, so they exist only
 * between initialize and shutdown.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import unnamed.BodyDecoder;
import unnamed.ErrorCode;
import unnamed.ErrorDispatcher;
import unnamed.ResponseCallback;

public class CookedResponseDelegate implements ResponseCallback {
	private static final String logTag = CookedResponseDelegate.class.getSimpleName();

	static {
		try {
			System.loadLibrary("sakasho");
		} catch (UnsatisfiedLinkError e) {
		}
		// A false result makes the static initializer throw, so the class cannot be loaded and no
		// instance can be created.
		if (!initializeNative()) {
			throw new RuntimeException("initializeNative() failed: " + CookedResponseDelegate.class.getSimpleName());
		}
	}

	/**
	 * Receives exactly one call per response, always on the main thread.
	 */
	ResponseCallback delegate;

	public CookedResponseDelegate(ResponseCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onSuccess(final byte[] responseBody) {
		postToWorker(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] cooked = cookResponse(responseBody);
					postToMain(new Runnable() {
						@Override
						public void run() {
							delegate.onSuccess(cooked);
						}
					});
				} catch (InvalidResponseException e) {

					// A body that fails cooking on the success path reaches the wrapped callback
					// as onError with INTERNAL_CLIENT_ERROR and the exception message, not as
					// onSuccess.
					postToMain(new Runnable() {
						@Override
						public void run() {
							ErrorDispatcher.reportError(delegate, ErrorCode.INTERNAL_CLIENT_ERROR, e.getMessage());
						}
					});
				}
			}
		});
	}

	@Override
	public void onError(final int responseCode, final String errorCode, final byte[] responseBody) {
		postToWorker(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] cooked = cookResponse(responseBody);
					postToMain(new Runnable() {
						@Override
						public void run() {
							delegate.onError(responseCode, errorCode, cooked);
						}
					});
				} catch (InvalidResponseException e) {

					// Keep the original body only if it starts with '{'.
					final byte[] finalBody = (responseBody.length != 0 && responseBody[0] == 0x7b) ? responseBody
							: BodyDecoder.EMPTY_JSON_BYTES;
					// The response code and error code are forwarded unchanged; only the body is
					// replaced. For example, a body starting with '<' becomes EMPTY_JSON_BYTES.
					postToMain(new Runnable() {
						@Override
						public void run() {
							delegate.onError(responseCode, errorCode, finalBody);
						}
					});
				}
			}
		});
	}

	/**
	 * The handler is null before initialize and after shutdown, so posting then throws a
	 * NullPointerException.
	 */
	private static void postToWorker(Runnable task) {
		SakashoSystem.getWorkerHandler().post(task);
	}

	private static void postToMain(Runnable task) {
		SakashoSystem.getMainHandler().post(task);
	}

	private static native boolean initializeNative();

	/**
	 * Native post-processing of a response body.
	 * 
	 * @param responseBody
	 *            Response body from Server.
	 * @return Processed response body.
	 */
	private native byte[] cookResponse(byte[] responseBody) throws InvalidResponseException;
}
