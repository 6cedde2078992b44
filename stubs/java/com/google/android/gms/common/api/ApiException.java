package com.google.android.gms.common.api;

/** Stand-in for the Play services API error; 12501 is a sign-in the user cancelled. */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
