// Stand-in for InMobi's com.inmobi.sdk.InMobiSdk (not served): init keeps the account id; the ad
// stand-ins fail their loads until it ran.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    private static volatile String accountId;

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLogLevel(LogLevel level) {
    }

    /** Whether init ran; read by the ad stand-ins. */
    public static boolean isInitialized() {
        return accountId != null;
    }

    public enum LogLevel {
        DEBUG
    }
}
