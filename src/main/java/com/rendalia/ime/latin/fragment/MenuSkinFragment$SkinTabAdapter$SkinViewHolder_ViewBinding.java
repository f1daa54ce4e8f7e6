/*
 * Binds each view field of a SkinViewHolder to its view in the row layout, and clears those fields
 * again. The constructor looks up every id in the source view, casting where the field has a
 * narrower type. unbind nulls the same 23 fields and then drops the target, so the holder no
 * longer refers to the row's views. Constructor and unbind cover the same field set as the
 * holder's @BindView declarations.
 */
package com.rendalia.ime.latin.fragment;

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

/**
 * The type parameter is bounded by SkinViewHolder, so the binder can assign the holder's
 * package-private view fields directly.
 */
public class MenuSkinFragment$SkinTabAdapter$SkinViewHolder_ViewBinding<T extends MenuSkinFragment.SkinTabAdapter.SkinViewHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value is what marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public MenuSkinFragment$SkinTabAdapter$SkinViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'mRootView'", ViewGroup.class);
    target.mLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'mLayoutContainer'", LinearLayout.class);
    target.mSkinIcon = Utils.findRequiredViewAsType(source, R.id.skin_icon, "field 'mSkinIcon'", ImageView.class);
    target.mSkinName = Utils.findRequiredViewAsType(source, R.id.recommend_skin_name, "field 'mSkinName'", TextView.class);
    // A field declared as plain View uses findRequiredView, which checks only that the id exists
    // and does no cast.
    target.mSkinDown = Utils.findRequiredView(source, R.id.recommend_skin_down_btn, "field 'mSkinDown'");
    target.mNormalSkinIcon = Utils.findRequiredViewAsType(source, R.id.skin_normal_icon, "field 'mNormalSkinIcon'", ImageView.class);
    target.mDownPause = Utils.findRequiredViewAsType(source, R.id.recommend_skin_pause, "field 'mDownPause'", ViewGroup.class);
    target.mDownProgress = Utils.findRequiredViewAsType(source, R.id.recommend_skin_progress, "field 'mDownProgress'", ProgressBar.class);
    target.mPauseBg = Utils.findRequiredView(source, R.id.skin_pause_bg, "field 'mPauseBg'");
    target.mPauseIcon = Utils.findRequiredView(source, R.id.pause_icon, "field 'mPauseIcon'");
    target.mMoreIcon = Utils.findRequiredViewAsType(source, R.id.more_icon, "field 'mMoreIcon'", ImageView.class);
    target.mLayoutNormal = Utils.findRequiredView(source, R.id.layout_normal, "field 'mLayoutNormal'");
    target.mLayoutMore = Utils.findRequiredView(source, R.id.layout_more, "field 'mLayoutMore'");
    target.mUpdate = Utils.findRequiredViewAsType(source, R.id.recommend_skin_update_btn, "field 'mUpdate'", ViewGroup.class);
    target.mUse = Utils.findRequiredViewAsType(source, R.id.recommend_skin_use_btn, "field 'mUse'", ViewGroup.class);
    target.mInstall = Utils.findRequiredViewAsType(source, R.id.recommend_skin_install, "field 'mInstall'", ViewGroup.class);
    target.mInUse = Utils.findRequiredViewAsType(source, R.id.recommend_skin_in_use, "field 'mInUse'", ViewGroup.class);
    target.mLayoutDesc = Utils.findRequiredViewAsType(source, R.id.layout_desc, "field 'mLayoutDesc'", ViewGroup.class);
    target.mTvDown = Utils.findRequiredViewAsType(source, R.id.tv_down, "field 'mTvDown'", TextView.class);
    target.mProgressTv = Utils.findRequiredViewAsType(source, R.id.skin_progress_tv, "field 'mProgressTv'", TextView.class);
    target.mTvInUse = Utils.findRequiredViewAsType(source, R.id.tv_inuse, "field 'mTvInUse'", TextView.class);
    target.mTvInstall = Utils.findRequiredViewAsType(source, R.id.tv_install, "field 'mTvInstall'", TextView.class);
    target.mTvSkinNew = Utils.findRequiredViewAsType(source, R.id.tv_skin_new, "field 'mTvSkinNew'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mRootView = null;
    target.mLayoutContainer = null;
    target.mSkinIcon = null;
    target.mSkinName = null;
    target.mSkinDown = null;
    target.mNormalSkinIcon = null;
    target.mDownPause = null;
    target.mDownProgress = null;
    target.mPauseBg = null;
    target.mPauseIcon = null;
    target.mMoreIcon = null;
    target.mLayoutNormal = null;
    target.mLayoutMore = null;
    target.mUpdate = null;
    target.mUse = null;
    target.mInstall = null;
    target.mInUse = null;
    target.mLayoutDesc = null;
    target.mTvDown = null;
    target.mProgressTv = null;
    target.mTvInUse = null;
    target.mTvInstall = null;
    target.mTvSkinNew = null;

    // Cleared last, after every field is nulled, so the guard above trips on any later unbind
    // call.
    this.target = null;
  }
}
