/*
 * A builder whose setters record a layout resource and the ids of views inside it, each setter
 * returning this so calls can be chained. createHolder inflates the layout and looks those ids up
 * into a NativeViewHolder. An id left at 0 means that view is absent, and it becomes null in the
 * holder. createHolder reads the fields at the moment it is called, so the setters must run first.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A NativeViewBinder set up with a layout and the ids of its asset views.
 */
public class LayoutNativeViewBinder extends NativeViewBinder {
    private final Context context;
    private int layoutId;
    private int iconViewId;
    private int titleViewId;
    private int bodyViewId;
    private int callToActionViewId;
    private int imagePanelId;
    private int imageViewId;
    private int mediaViewId;
    private int adChoicesPanelId;
    private int privacyViewId;
    private int mopubPrivacyViewId;

    public LayoutNativeViewBinder(Context context) {
        this.context = context;
    }

    public LayoutNativeViewBinder setLayoutId(int id) {
        layoutId = id;
        return this;
    }

    public LayoutNativeViewBinder setIconViewId(int id) {
        iconViewId = id;
        return this;
    }

    public LayoutNativeViewBinder setTitleViewId(int id) {
        titleViewId = id;
        return this;
    }

    public LayoutNativeViewBinder setBodyViewId(int id) {
        bodyViewId = id;
        return this;
    }

    public LayoutNativeViewBinder setCallToActionViewId(int id) {
        callToActionViewId = id;
        return this;
    }

    /** The frame that holds the main image or media. */
    public LayoutNativeViewBinder setImagePanel(int id) {
        imagePanelId = id;
        return this;
    }

    public LayoutNativeViewBinder setImageViewId(int id) {
        imageViewId = id;
        return this;
    }

    public LayoutNativeViewBinder setMediaViewId(int id) {
        mediaViewId = id;
        return this;
    }

    public LayoutNativeViewBinder setAdChoicesPanelId(int id) {
        adChoicesPanelId = id;
        return this;
    }

    public LayoutNativeViewBinder setPrivacyViewId(int id) {
        privacyViewId = id;
        return this;
    }

    public LayoutNativeViewBinder setMopubPrivacyViewId(int id) {
        mopubPrivacyViewId = id;
        return this;
    }

    @Override
    public NativeViewHolder createHolder(ViewGroup parent) {
        // With no layout there is nothing to inflate, so no holder is made and callers get null.
        if (layoutId == 0) {
            return null;
        }
        // Inflating with the parent but attachToRoot false lets the parent's LayoutParams apply to
        // the root while leaving it to the caller to add the root. With no parent, the binder's
        // own context inflates it.
        View root = LayoutInflater.from(parent != null ? parent.getContext() : context).inflate(layoutId, parent, false);
        // The order of the arguments is icon, title, body, call to action, image, media, ad
        // choices panel, then image panel.
        return new NativeViewHolder(root, find(root, iconViewId), find(root, titleViewId), find(root, bodyViewId),
                find(root, callToActionViewId), find(root, imageViewId), find(root, mediaViewId),
                find(root, adChoicesPanelId), find(root, imagePanelId));
    }

    private static View find(View root, int id) {
        // 0 is not a valid resource id, so it marks a view that was never set.
        return id != 0 ? root.findViewById(id) : null;
    }
}
