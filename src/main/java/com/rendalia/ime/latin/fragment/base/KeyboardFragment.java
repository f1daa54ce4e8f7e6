package com.rendalia.ime.latin.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.KeyboardTheme;

/**
 * A keyboard panel: a view-based page that the input method creates, shows in its input view and
 * drops again. It is not a FragmentManager fragment; the input method hands it its context and
 * key-action listener, and it follows its root view's attach state.
 */
public abstract class KeyboardFragment implements View.OnAttachStateChangeListener {

    /**
     * The input method's handler of key codes; panels send their own negative codes to it.
     */
    public interface KeyboardActionListener {
        void onCodeInput(int code, int x, int y, boolean isKeyRepeat);
    }

    protected Context context;
    protected KeyboardActionListener keyboardListener;
    private boolean previewMode;
    private View rootView;

    /**
     * Hands the panel its host before onCreateView. A panel in preview mode is shown outside the
     * live keyboard.
     */
    public void attach(Context context, KeyboardActionListener listener, boolean previewMode) {
        this.context = context;
        this.keyboardListener = listener;
        this.previewMode = previewMode;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Follows the root view's attach state from now on.
     */
    protected void bindRootView(ViewGroup rootView) {
        this.rootView = rootView;
        rootView.addOnAttachStateChangeListener(this);
    }

    /**
     * The panel is shown.
     */
    public void onResume() {
    }

    /**
     * The panel's view is dropped.
     */
    public void onDestroyView() {
        if (rootView != null) {
            rootView.removeOnAttachStateChangeListener(this);
            rootView = null;
        }
    }

    /**
     * Applies the skin's theme to the panel; with none (the keyboard's own look) the panel keeps
     * its layout's colours.
     */
    public void refreshTheme(KeyboardTheme theme) {
        if (theme != null) {
            applyTheme(theme);
        }
    }

    /**
     * Colours the panel's views after the keyboard's skin.
     */
    protected abstract void applyTheme(@NonNull KeyboardTheme theme);

    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
