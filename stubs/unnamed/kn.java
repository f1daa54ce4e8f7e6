package unnamed;

/**
 * Stand-in for Glide 3's GlideUrl (obfuscated name kept): the URL model that the loader
 * registered for {@code kn} fetches.
 */
public class kn {
    private final String url;

    public kn(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
