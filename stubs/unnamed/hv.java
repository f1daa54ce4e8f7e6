package unnamed;

/**
 * Stand-in for Glide 3's GlideBuilder (obfuscated name kept): the options object handed to each
 * module's {@code nz.a(Context, hv)} before the loader is built. No option is read here.
 */
public class hv {
}
