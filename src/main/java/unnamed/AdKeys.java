package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Names of a native ad's assets, as listed in a placement's clickable asset types.
 */
public class AdKeys {
    public static final String ICON = "icon";
    public static final String TITLE = "title";
    public static final String CALL_TO_ACTION = "cta";
    public static final String BODY = "body";
    public static final String PRICE = "price";
    public static final String STORE = "store";
    public static final String STAR_RATING = "rating";
    public static final String AD_CHOICES = "choices";
    public static final String MEDIA = "media";
    public static final String COVER_IMAGE = "cover";
    /** Every asset. */
    public static final String TYPE_ALL = "all";
    /** The texts and the icon, listed as one. */
    public static final String GROUP = "group";
    public static final Set<String> GROUP_TYPES = new HashSet<String>(Arrays.asList(ICON, TITLE, CALL_TO_ACTION, BODY));
}
