package unnamed;

/**
 * Stand-in for Glide 3's GlideAnimation (obfuscated name kept), the second argument of a target's
 * {@code a(resource, animation)}. This loader does not animate and hands on null.
 */
public interface or<R> {
}
