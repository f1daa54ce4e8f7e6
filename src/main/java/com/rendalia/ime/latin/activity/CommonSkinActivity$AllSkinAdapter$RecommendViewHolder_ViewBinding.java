/*
 * Binds the views of one skin row's holder and later releases them. The constructor looks up each
 * of the holder's fifteen view fields by id in the row layout and stores it on the holder.
 * `unbind` sets the same fields back to null and then drops the holder, so it can run at most once
 * per binding.
 */
package com.rendalia.ime.latin.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendalia.ime.latin.R;

public class CommonSkinActivity$AllSkinAdapter$RecommendViewHolder_ViewBinding<T extends CommonSkinActivity.AllSkinAdapter.RecommendViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CommonSkinActivity$AllSkinAdapter$RecommendViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has the wrong type, and
    // the quoted field name goes into the error message. `mSkinDown`, `mPauseBg` and `mPauseIcon`
    // are bound as plain Views, so any view type fits them.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'mRootView'", ViewGroup.class);
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", LinearLayout.class);
    target.mSkinIcon = Utils.findRequiredViewAsType(source, R.id.skin_icon, "field 'mSkinIcon'", ImageView.class);
    target.mSkinName = Utils.findRequiredViewAsType(source, R.id.recommend_skin_name, "field 'mSkinName'", TextView.class);
    target.mSkinDown = Utils.findRequiredView(source, R.id.recommend_skin_down_btn, "field 'mSkinDown'");
    target.mNormalSkinIcon = Utils.findRequiredViewAsType(source, R.id.skin_normal_icon, "field 'mNormalSkinIcon'", ImageView.class);
    target.mDownPause = Utils.findRequiredViewAsType(source, R.id.recommend_skin_pause, "field 'mDownPause'", ViewGroup.class);
    target.mDownProgress = Utils.findRequiredViewAsType(source, R.id.recommend_skin_progress, "field 'mDownProgress'", ProgressBar.class);
    target.mProgressTv = Utils.findRequiredViewAsType(source, R.id.skin_progress_tv, "field 'mProgressTv'", TextView.class);
    target.mPauseBg = Utils.findRequiredView(source, R.id.skin_pause_bg, "field 'mPauseBg'");
    target.mPauseIcon = Utils.findRequiredView(source, R.id.pause_icon, "field 'mPauseIcon'");
    target.mUpdate = Utils.findRequiredViewAsType(source, R.id.recommend_skin_update_btn, "field 'mUpdate'", ViewGroup.class);
    target.mUse = Utils.findRequiredViewAsType(source, R.id.recommend_skin_use_btn, "field 'mUse'", ViewGroup.class);
    target.mInstall = Utils.findRequiredViewAsType(source, R.id.recommend_skin_install, "field 'mInstall'", ViewGroup.class);
    target.mInUse = Utils.findRequiredViewAsType(source, R.id.recommend_skin_in_use, "field 'mInUse'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means `unbind` already ran, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the row's views be released even if the holder object itself stays
    // reachable.
    target.mRootView = null;
    target.mLayoutContainer = null;
    target.mSkinIcon = null;
    target.mSkinName = null;
    target.mSkinDown = null;
    target.mNormalSkinIcon = null;
    target.mDownPause = null;
    target.mDownProgress = null;
    target.mProgressTv = null;
    target.mPauseBg = null;
    target.mPauseIcon = null;
    target.mUpdate = null;
    target.mUse = null;
    target.mInstall = null;
    target.mInUse = null;

    // Clearing the target is what makes a later `unbind` call throw.
    this.target = null;
  }
}
