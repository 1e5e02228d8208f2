/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): graph requests answered together on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final List<Request> requests = new ArrayList<Request>();
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }

    public boolean add(Request request) {
        return requests.add(request);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Requests are answered locally one by one in list order, then the batch callbacks run; the
     * real SDK sends the whole batch as one HTTP request.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.execute();
                }
                for (Callback callback : callbacks) {
                    callback.onBatchCompleted(RequestBatch.this);
                }
            }
        });
    }
}
