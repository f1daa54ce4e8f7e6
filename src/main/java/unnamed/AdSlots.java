package unnamed;

/**
 * The ad placements of AdManager's slots, one row per slot set: column 1 the default native ad,
 * 2 the banner, 4 the full-screen ad, 5 the secondary native ad, 6 and 11 the custom-layout ads.
 * The placements are those of assets/adsdk_config.json.
 */
public class AdSlots {

    public static final int AD_INDEX = 0;

    public static final String[][] AD_SET_ID = {
            {"", "native_admob", "banner_facebook", "", "interstitial_facebook", "native_facebook",
                    "house_native", "", "", "", "", "native_ads_facebook"}
    };
}
