package unnamed;

/**
 * Stand-in for Glide 3's RequestListener under the name the skin and sticker lists use: it takes
 * {@link om}'s methods with Object models and resources, and goes where an {@code om} is asked for.
 */
@SuppressWarnings("rawtypes")
public interface CacheKeyLoader extends om {
}
