package com.bumptech.glide.integration.volley;

import android.content.Context;

import java.io.InputStream;

import unnamed.hu;
import unnamed.hv;
import unnamed.il;
import unnamed.kn;
import unnamed.nz;

/**
 * Module that registers the Volley based loader for {@link kn} keys producing {@link InputStream}s.
 */
public class VolleyGlideModule implements nz {

    @Override
    public void a(Context context, hu registry) {
        // Maps kn keys to InputStream data through a factory built from the given context.
        registry.a(kn.class, InputStream.class, new il.a(context));
    }

    @Override
    public void a(Context context, hv builder) {
        // Do nothing.
    }
}
