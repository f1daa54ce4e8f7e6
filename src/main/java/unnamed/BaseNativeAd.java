package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A native ad: its assets are bound into the binder's layout.
 */
public abstract class BaseNativeAd extends AdUnit implements Ad<BaseNativeAd> {

    /**
     * Builds the ad's view from the binder's layout for the given parent, without attaching it;
     * null when nothing can be shown.
     */
    public abstract View createAdView(Context context, NativeViewBinder binder, ViewGroup parent);
}
