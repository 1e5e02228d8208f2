/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): token authorisation: the verifier is made from the token.
 */
package com.mobage.android.social.common;

public final class Auth {
    private Auth() {
    }

    public interface OnAuthorizeTokenComplete {
        void onSuccess(String verifier);

        void onError(com.mobage.android.Error error);
    }

    public static void authorizeToken(String token, OnAuthorizeTokenComplete listener) {
        listener.onSuccess("verifier-" + token);
    }
}
