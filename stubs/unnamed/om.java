package unnamed;

import com.bumptech.glide.request.target.Target;

/**
 * Stand-in for Glide 3's RequestListener (obfuscated name kept). Returning true from a method
 * means the listener handled the event and the target is not told.
 */
public interface om<T, R> {

    boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache,
                            boolean isFirstResource);
}
