package unnamed;

import android.content.Context;

/**
 * Stand-in for Glide 3's GlideModule (obfuscated name kept). A class named in the manifest by a
 * {@code <meta-data android:name="<class>" android:value="GlideModule"/>} is created when the
 * loader is first used (see {@link hu#a(Context)}).
 */
public interface nz {

    /** registerComponents: registers model loaders on the loader. */
    void a(Context context, hu glide);

    /** applyOptions: sets options before the loader is built. */
    void a(Context context, hv builder);
}
