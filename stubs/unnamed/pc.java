package unnamed;

import com.bumptech.glide.request.target.Target;

/**
 * Stand-in for Glide 3's SimpleTarget (obfuscated name kept): a target that only receives the
 * loaded resource through {@code a(resource, animation)}; a failure is dropped.
 */
public abstract class pc<Z> implements Target<Z> {

    @Override
    public void onLoadFailed(Exception e) {
    }
}
