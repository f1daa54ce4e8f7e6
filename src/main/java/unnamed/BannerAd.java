package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A banner: its view is put into the request's container.
 */
public abstract class BannerAd extends AdUnit implements Ad<BannerAd> {

    public abstract View getAdView();

    /**
     * Adds the banner's view to the container, moving it out of any other parent.
     */
    public static void attach(BannerAd ad, ViewGroup container) {
        View view = ad.getAdView();
        if (view == null || container == null || view.getParent() == container) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
