// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served): a plain
// replacement that lets the app's ad code run; no ad service is reached.
package com.facebook.ads;

/**
 * An ad object handed to the listeners.
 */
public interface Ad {
}
