// Stand-in for Facebook Audience Network's com.facebook.ads.AdChoicesView (not served): a plain
// small label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText("Ad");
    }
}
