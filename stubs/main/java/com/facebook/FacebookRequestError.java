/*
 * Stand-in for the Facebook SDK 3 (a sign-in service, not rebuilt): a graph request's error.
 */
package com.facebook;

public final class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
