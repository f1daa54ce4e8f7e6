// Stand-in for InMobi's com.inmobi.ads.InMobiAdRequestStatus (not served).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /** The failure of a load whose placement id is not set or whose SDK is not initialised. */
    static InMobiAdRequestStatus check(long placementId) {
        if (!com.inmobi.sdk.InMobiSdk.isInitialized()) {
            return new InMobiAdRequestStatus(StatusCode.INTERNAL_ERROR, "sdk not initialized");
        }
        if (placementId <= 0) {
            return new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "placement id is empty");
        }
        return null;
    }

    public enum StatusCode {
        INTERNAL_ERROR, REQUEST_INVALID
    }
}
