/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): web dialogs that complete at once: a feed dialog, which needs an open session, answers a post id, a requests dialog a request id with the local friends as recipients.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
    private final Bundle values;
    private final OnCompleteListener listener;

    private WebDialog(Bundle values, OnCompleteListener listener) {
        this.values = values;
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public void show() {
        if (listener != null) {
            listener.onComplete(values, null);
        }
    }

    private static long nextId = 1000;

    public static class FeedDialogBuilder {
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            if (session == null || !session.isOpened()) {
                throw new FacebookException("the session is not open");
            }
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The parameters given to the builder are ignored, unlike the real dialog; the post id is
         * always user 100 plus a counter shared with request ids.
         */
        public WebDialog build() {
            Bundle values = new Bundle();
            values.putString("post_id", "100_" + (nextId++));
            return new WebDialog(values, listener);
        }
    }

    public static class RequestsDialogBuilder {
        private OnCompleteListener listener;

        /**
         * No session check here, unlike the feed builder and the real SDK, which rejects a session
         * that is not open.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            Bundle values = new Bundle();
            values.putString("request", String.valueOf(nextId++));
            values.putString("to[0]", "101");
            values.putString("to[1]", "102");
            values.putString("to[2]", "103");
            return new WebDialog(values, listener);
        }
    }
}
