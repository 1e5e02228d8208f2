/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): a graph request, answered on the main looper from the small local graph (LocalGraph).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath) {
        this(session, graphPath, null, null, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        this(session, graphPath, parameters, method, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = (parameters != null) ? parameters : new Bundle();
        this.method = (method != null) ? method : HttpMethod.GET;
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The answer is built in-process by LocalGraph and the callback runs at once on the calling
     * thread; the real SDK sends an HTTP request to the graph API instead.
     */
    Response execute() {
        Response response = LocalGraph.answer(session, graphPath, parameters, method);
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }
}
