package unnamed;

/**
 * Stand-in for Glide 3's SimpleTarget (obfuscated name kept): a target that only receives the
 * loaded resource through {@code a(resource, animation)}; a failure is dropped.
 */
public abstract class pc<Z> implements ImageTarget<Z> {

    @Override
    public void onLoadFailed(Exception e) {
    }
}
