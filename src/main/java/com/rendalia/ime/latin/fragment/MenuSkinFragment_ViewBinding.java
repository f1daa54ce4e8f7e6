/*
 * The constructor looks up nine views in source by id and stores them in the target's fields,
 * failing with the given description when one is missing or of the wrong type, then gives five of
 * them one shared click listener that calls target.onClick. unbind undoes this: it detaches the
 * listeners and nulls every bound field and the target, and a second call throws.
 */
package com.rendalia.ime.latin.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendalia.ime.latin.R;

/**
 * Binds the skin panel's buttons, bars and list, and sends the clicks of the keyboard, arrow and
 * back views to onClick.
 */
public class MenuSkinFragment_ViewBinding<T extends MenuSkinFragment> implements Unbinder {
  protected T target;

  private View[] clickViews;

  @UiThread
  public MenuSkinFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mBtnSkinKeyboard = Utils.findRequiredViewAsType(source, R.id.btn_skin_keyboard, "field 'mBtnSkinKeyboard' and method 'onClick'", ImageButton.class);
    target.mBtnSkinArrow = Utils.findRequiredViewAsType(source, R.id.btn_skin_arrow, "field 'mBtnSkinArrow' and method 'onClick'", ImageButton.class);
    // mBtnSkinMore is bound to the view with id img_skin_back and typed as a TextView.
    target.mBtnSkinMore = Utils.findRequiredViewAsType(source, R.id.img_skin_back, "field 'mBtnSkinMore' and method 'onClick'", TextView.class);
    target.mLayoutBackKeyboard = Utils.findRequiredViewAsType(source, R.id.rl_skin_keyboard, "field 'mLayoutBackKeyboard' and method 'onClick'", RelativeLayout.class);
    target.mLayoutBackArrow = Utils.findRequiredViewAsType(source, R.id.rl_skin_arrow, "field 'mLayoutBackArrow' and method 'onClick'", RelativeLayout.class);
    target.mLayoutSkinContent = Utils.findRequiredViewAsType(source, R.id.layout_skin_content, "field 'mLayoutSkinContent'", RelativeLayout.class);
    target.mLayoutSkinBottom = Utils.findRequiredViewAsType(source, R.id.layout_skin_bottom, "field 'mLayoutSkinBottom'", RelativeLayout.class);
    target.mLayoutMenuSkinTop = Utils.findRequiredViewAsType(source, R.id.menu_skin_top, "field 'mLayoutMenuSkinTop'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleview_skin, "field 'mRecyclerView'", RecyclerView.class);
    // The click views are kept so that unbind can remove their listeners.
    clickViews = new View[]{target.mBtnSkinKeyboard, target.mBtnSkinArrow, target.mBtnSkinMore, target.mLayoutBackKeyboard, target.mLayoutBackArrow};
    // One debouncing listener serves all five views, so a second tap on any of them before the
    // main thread re-enables clicks is dropped instead of reaching onClick twice.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    };
    for (View view : clickViews) {
      view.setOnClickListener(listener);
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Listeners are removed before clickViews is dropped, since this loop needs the array.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
    target.mBtnSkinKeyboard = null;
    target.mBtnSkinArrow = null;
    target.mBtnSkinMore = null;
    target.mLayoutBackKeyboard = null;
    target.mLayoutBackArrow = null;
    target.mLayoutSkinContent = null;
    target.mLayoutSkinBottom = null;
    target.mLayoutMenuSkinTop = null;
    target.mRecyclerView = null;

    // Clearing the reference last lets the check above reject any later call.
    this.target = null;
  }
}
