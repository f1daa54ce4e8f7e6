/*
 * Connects the activity's list and title views and its back button, and loads the title string.
 * The constructor finds the views by id, hooks the back button to `click`, and reads
 * `R.string.more_skin` from the resources. `unbind` clears the views and the button's listener,
 * and it can run only once.
 */
package com.rendalia.ime.latin.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendalia.ime.latin.R;

public class CommonSkinActivity_ViewBinding<T extends CommonSkinActivity> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public CommonSkinActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredViewAsType(source, R.id.skin_common, "field 'mRoot'", RecyclerView.class);
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mHeadTitle'", TextView.class);
    // The back button is kept in a field so `unbind` can detach its listener later.
    // `DebouncingOnClickListener` forwards the tap to `click`.
    backView = Utils.findRequiredView(source, R.id.layout_back, "method 'click'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // This value comes from the resources, so `unbind` has no view reference to clear for it.
    target.mTitle = source.getResources().getString(R.string.more_skin);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRoot = null;
    target.mHeadTitle = null;

    // Removing the listener lets the button stop pointing at the activity.
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
