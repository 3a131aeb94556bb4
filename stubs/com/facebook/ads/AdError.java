/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.AdError, which cannot be had here.
 */
package com.facebook.ads;

public class AdError {

    /** A load asked for while the previous load of the same ad is still running. */
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
