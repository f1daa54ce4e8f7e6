package unnamed;

import android.view.ViewGroup;

/**
 * Makes the view of a native ad: inflates a layout for a parent and finds its asset views.
 */
public abstract class NativeViewBinder {

    /**
     * The inflated layout, not attached to the parent, with its asset views; null when there is no
     * layout.
     */
    public abstract NativeViewHolder createHolder(ViewGroup parent);
}
