/*
 * Stand-in for the Mobage SDK (platform, sign-in and billing; not rebuilt): an error that the platform reports.
 */
package com.mobage.android;

public class Error {
    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "(" + code + ") " + description;
    }
}
