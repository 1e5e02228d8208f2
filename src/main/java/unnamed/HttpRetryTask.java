/*
 * Runs one HTTP request on an AbstractHttpClient, retrying failed attempts as the client's own
 * retry handler decides, and reports to a listener: onStart, onRetry for each retry, then
 * onResponse or onFailure, then onFinish. Every check of the aborted flag goes through isAborted,
 * which sends onCancel at most once and makes run return at that point. completed is set only when
 * run ends without an abort, and isDone reports either state.
 */
package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 単一のHTTPリクエストの実行タスクエンティティ.
 */
final class HttpRetryTask implements Runnable {
	
	private boolean aborted = false;
	/**
	 * Guards notifyCancelled so onCancel is sent at most once.
	 */
	private boolean cancelNotified = false;
	/**
	 * Once true, a later abort no longer sends onCancel.
	 */
	private boolean completed = false;
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;

	private final RequestListener listener;
	/**
	 * Failed attempts so far, passed to the retry handler as its execution count; starts at 0.
	 */
	private int retryCount;

	public HttpRetryTask(AbstractHttpClient client, HttpContext context, HttpUriRequest request, RequestListener listener)
	{
		this.client = client;
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	public final void run() {
		if (isAborted()) {
			return;
		}
		
		if (listener != null) {
			listener.onStart();
		}
		
		// Checked again so that an abort during onStart skips the request.
		if (isAborted()) {
			return;
		}

		// -- retry handling
		boolean retry = false;
		IOException cause = null;
		
		try {
            HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
            try {
                do {
                    try {
                        if (isAborted()) {
                            return;
                        }
        
                        // MalformedURLException is an IOException, so a missing scheme goes to the
                        // retry handler like any other I/O failure.
                        if (request.getURI().getScheme() == null) {
                            throw new MalformedURLException("No valid URI scheme was provided");
                        }
        
                        HttpResponse response = client.execute(request, context);
        
                        if (isAborted()) {
                            return;
                        }
        
                        if (listener != null && !isAborted()) {
                            listener.onResponse(response);
                        }
        
                        // success: no failure to report
                        cause = null;
                        // Leaving here with cause null means no failure is reported.
                        break;
                    } catch (UnknownHostException e) {
                        // an unknown host is retried only when this is not the first attempt
                        cause = new IOException("UnknownHostException exception: " + e.getMessage());
                        // On the first attempt retryCount is 0, so the handler is skipped, the
                        // count stays 0 and the loop ends; later attempts raise the count and let
                        // the handler decide.
                        retry = (this.retryCount > 0) && retryHandler.retryRequest(cause, ++this.retryCount, context);
                    } catch (NullPointerException e) {
                        // a NullPointerException from HttpClient is handed to the retry logic
                        cause = new IOException("NPE in HttpClient: " + e.getMessage());
                        retry = retryHandler.retryRequest(cause, ++this.retryCount, context);
                    } catch (IOException e) {
                        if (isAborted()) {
                            return;
                        }
        
                        cause = e;
                        // The count is raised before the call, so the handler sees 1 for the first
                        // failure.
                        retry = retryHandler.retryRequest(cause, ++this.retryCount, context);
                    }
        
                    if (retry && (listener != null)) {
                        listener.onRetry(this.retryCount);
                    }
                } while (retry);
            } catch (Exception e) {
                // catch anything else to ensure failure message is propagated
                cause = new IOException("Unhandled exception: " + e.getMessage());
            }

            // Rethrowing sends the last failure from any path to the outer catch, which reports
            // status 0 with no headers or body.
            if (cause != null) {
                throw cause;
            }
        } catch (IOException e) {
            if (!isAborted() && listener != null) {
                listener.onFailure(0, null, null, e);
            }
        }

		// onFinish follows both success and failure, but not an abort.
		if (!isAborted()) {
			if (listener != null) {
				listener.onFinish();
			}
			completed = true;
		}
	}

	public final boolean isAborted() {
		if (aborted) {
			notifyCancelled();
		}
		return aborted;
	}

	/**
	 * Synchronized so two threads that both see aborted cannot both send onCancel.
	 */
	private synchronized void notifyCancelled() {
		if (!completed && aborted && !cancelNotified) {
			cancelNotified = true;
			if (listener != null) {
				listener.onCancel();
			}
		}
	}

	public final boolean isDone() {
		return isAborted() || completed;
	}

}
