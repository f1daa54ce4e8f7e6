// Stand-in for the Facebook Audience Network class the app calls as com.facebook.ads.d (not
// served): a(String) takes the app's Facebook app id.
package com.facebook.ads;

public class d {
    static volatile String appId;

    public static void a(String facebookAppId) {
        appId = facebookAppId;
    }
}
