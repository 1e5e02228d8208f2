/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): the local user's profile; the grade is the system property mobage.standin.grade (default 2).
 */
package com.mobage.android.social.common;

import com.mobage.android.social.User;

public final class People {
    private People() {
    }

    public interface OnGetUserComplete {
        void onSuccess(User user);

        void onError(com.mobage.android.Error error);
    }

    public static void getCurrentUser(User.Field[] fields, OnGetUserComplete listener) {
        listener.onSuccess(new User(Integer.getInteger("mobage.standin.grade", 2)));
    }
}
