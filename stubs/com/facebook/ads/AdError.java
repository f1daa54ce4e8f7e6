// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (not served), with the
// members the app calls, under the names it calls them (a() and a_10() as well).
package com.facebook.ads;

public class AdError {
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

    public int a() {
        return getErrorCode();
    }

    public String a_10() {
        return getErrorMessage();
    }

    /**
     * The error a load gets when its placement id is empty.
     */
    static AdError emptyPlacement() {
        return new AdError(2001, "placement id is empty");
    }
}
