// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener (not served),
// under the names the app calls: a(Ad) when the ad is displayed, b(Ad) when it is dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void a(Ad ad);

    void b(Ad ad);
}
