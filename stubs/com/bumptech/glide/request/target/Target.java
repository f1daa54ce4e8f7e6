package com.bumptech.glide.request.target;

import unnamed.or;

/**
 * Stand-in for Glide 3's Target: what a load delivers its result or failure to. The resource
 * method keeps the obfuscated name {@code a} that {@link unnamed.pc}'s subclasses override.
 */
public interface Target<R> {

    /** onResourceReady. */
    void a(R resource, or<? super R> animation);

    void onLoadFailed(Exception e);
}
