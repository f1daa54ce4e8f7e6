/*
 * Lists the locally known skins in a two-column grid and gives each row the buttons its state
 * calls for: in use, downloading, update, use or download. `onCreate` binds the views, registers a
 * broadcast receiver and adds a scroll listener. `onResume` calls `refreshData`, which builds or
 * refills the adapter from `SkinManager` and then restores the scroll position that the listener
 * keeps saving. Download broadcasts change only the matching row on screen, found through
 * `IaDispatcher.findViewHolder`. Update, remove and download-success events rebind the rows
 * instead. The receiver stays registered from `onCreate` until `onDestroy`.
 */
package com.rendalia.ime.latin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseAppCompatActivity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BaseListAdapter;
import unnamed.DualClickListener;
import unnamed.GlideManager;
import unnamed.IaDispatcher;
import unnamed.AdManager;
import unnamed.PrefsHelper;
import unnamed.SkinIntentHelper;
import unnamed.SkinManager;
import unnamed.LocalSkinInfo;
import unnamed.ThemeTracker;
import unnamed.AdConfig;

public class CommonSkinActivity extends BaseAppCompatActivity {

    @BindView(R.id.txt_title)
    TextView mHeadTitle;
    @BindString(R.string.more_skin)
    String mTitle;
    @BindView(R.id.skin_common)
    RecyclerView mRoot;
    private AllSkinAdapter adapter;

    /**
     * These hold the adapter position of the top visible row and its top edge in pixels. The
     * scroll listener saves them on every scroll state change, and `refreshData` puts them back
     * after each refresh. Both start at 0, so the first refresh shows the list from its top.
     */
    private int firstVisiblePosition;
    private int scrollOffset;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final Logger logger = LoggerFactory.getLogger(CommonSkinActivity.class.getSimpleName());

    /**
     * Each action is tested in its own `if`, and an intent carries a single action, so only one
     * branch runs per broadcast. This receiver is registered in `onCreate` and unregistered in
     * `onDestroy`, so it also gets events while the activity is stopped.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mob.skeyboard.SKIN_UPDATE")) {
                // The list is read again from `SkinManager`, so added or changed skins appear
                // without leaving the screen.
                refreshData(false);
            }
            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START".equals(action)) {
                String skinId = SkinIntentHelper.getSkinId(intent);
                // This switches the visible row for this skin to its downloading look at 0%.
                showDownloadStarted(skinId);
            }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS".equals(action)) {
                String skinId = SkinIntentHelper.getSkinId(intent);
                long totalSize = SkinIntentHelper.getTotalSize(intent);
                long downloadedSize = SkinIntentHelper.getDownloadedSize(intent);
                updateDownloadProgress(skinId, totalSize, downloadedSize);
            }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED".equals(action)) {
                boolean isRetryable = SkinIntentHelper.isCanceled(intent);
                String errorMsg = SkinIntentHelper.getErrorMessage(intent);
                long totalSize = SkinIntentHelper.getTotalSize(intent);
                showDownloadFailed(SkinIntentHelper.getSkinId(intent), isRetryable, errorMsg, totalSize);
            }
            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS".equals(action)) {
                // The pause control is hidden first. This happens whether or not the analytics
                // report below is sent.
                hidePauseButton(SkinIntentHelper.getSkinId(intent));
                // report when the skin finished within 5 minutes of the tracked download click
                String id = SkinIntentHelper.getSkinId(intent);
                long currentTimeInMillis = System.currentTimeMillis();
                long clickTime = PrefsHelper.getLong("download_skin_success");
                String idStr = PrefsHelper.getString("download_skin_id");
                String packageName = PrefsHelper.getString("download_skin_packagename");
                // The report is sent only for the skin recorded at click time, and only if fewer
                // than 5*60*1000 = 300000 ms have passed. For example, a click at time T followed
                // by success at T+240000 reports, but success at T+360000 does not. The three
                // preference values are written by the download button's secondary click handler
                // in `bindSkinItem`.
                if (id.equals(idStr) && currentTimeInMillis - clickTime <= 5 * 60 * 1000) {
                    Analytics.instance.reportSkinDownloaded(packageName);
                }

                //安装成功更新下载状态
                if (adapter != null) {
                    // Rebinding every row lets the finished skin take its new state from
                    // `SkinManager`.
                    adapter.notifyDataSetChanged();
                }
            }

            if ("com.mob.skeyboard.SKIN_REMOVED".equals(action)) {
                refreshData(false);
            }

            if ("com.mob.skeyboard.SKIN_CHANGED".equals(action)) {
            }
        }
    };


    /**
     * 隐藏正在下载取消按钮
     */
    private void hidePauseButton(String skinId) {
        if (mRoot != null) {
            // When the lookup gives null, nothing changes here, and the row gets its state from
            // `bindSkinItem` the next time it binds. The cast holds because `createItemViewHolder`
            // only ever makes `RecommendViewHolder`s.
            RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRoot, adapter, skinId);
            if (holder != null) {
                AllSkinAdapter.RecommendViewHolder viewHolder = (AllSkinAdapter.RecommendViewHolder) holder;
                viewHolder.mDownPause.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads child 0, the top laid-out row. Its top can be negative when it is partly scrolled off:
     * a top of -40 is restored by `scrollToPositionWithOffset(pos, -40)`, which puts the row back
     * 40 px above the edge. With no children, the saved values stay as they were. The cast works
     * for the grid because `GridLayoutManager` extends `LinearLayoutManager`.
     */
    private void saveScrollState(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            scrollOffset = topView.getTop();
            firstVisiblePosition = layoutManager.getPosition(topView);
        }
    }

    private void restoreScrollState(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() != null && firstVisiblePosition >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstVisiblePosition, scrollOffset);
        }
    }

    /**
     * The first call creates the adapter. Later calls hand the existing adapter the new list and
     * rebind every row. Both paths install a fresh layout manager first, and that is why the
     * scroll position has to be restored at the end.
     */
    private void refreshData(boolean force) {
        logger.debug("refreshData");
        List<LocalSkinInfo> skins = SkinManager.getInstance().getSkins();
        if (adapter == null) {
            setupLayoutManager();
            adapter = new AllSkinAdapter(this, skins);
            mRoot.setAdapter(adapter);
        } else {
            setupLayoutManager();
            adapter.setSkins(skins);
            adapter.notifyDataSetChanged();
        }
        // The new layout manager starts at the top, so without this step every refresh would jump
        // the list back to its first row.
        this.restoreScrollState(mRoot);
    }

    private void initViews() {
        mHeadTitle.setText(mTitle);
        // Image loading is paused while a fling settles and resumed when the list is dragged or
        // comes to rest. This keeps image work from running during fast scrolls.
        mRoot.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideManager.getInstance().resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideManager.getInstance().resumeRequests();
                        ThemeTracker.trackScroll();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideManager.getInstance().pauseRequests();
                        break;
                }
                // Saving on every state change, including idle, stores the position where a fling
                // actually stops.
                saveScrollState(mRoot);
            }
        });
    }

    @OnClick(R.id.layout_back)
    public void click(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_skin);

        // Binding has to come first, because `initViews` uses `mHeadTitle` and `mRoot`, and the
        // receiver's handlers read `mRoot`.
        ButterKnife.bind(this);
        this.registerSkinReceiver();
        initViews();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // This pairs with `registerSkinReceiver` in `onCreate`.
        AppUtils.unregisterReceiver(this, skinReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here and not in `onCreate`. Coming back to the screen reloads the
        // skins, so state changed elsewhere shows up.
        this.refreshData(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Adapter over a `List<LocalSkinInfo>` that `setSkins` can replace. Every row uses the single
     * layout `adapter_hot_new_skin`.
     */
    public class AllSkinAdapter extends BaseListAdapter {
        private Context context;
        private List<LocalSkinInfo> skins;

        public AllSkinAdapter(Context context, List<LocalSkinInfo> skins) {
            this.context = context;
            this.skins = skins;
        }

        /**
         * Hides the pause background and icon and shows the percentage text. It leaves
         * `mDownPause` alone, so callers must make that visible themselves.
         */
        private void showDownloadingState(RecommendViewHolder holder) {
            holder.mPauseBg.setVisibility(View.GONE);
            holder.mPauseIcon.setVisibility(View.GONE);
            holder.mProgressTv.setVisibility(View.VISIBLE);
        }

        @Override
        public RecommendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root's layout params come from the
            // `RecyclerView`, not from the XML root.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_hot_new_skin, null);
            return new RecommendViewHolder(view);
        }

        @Override
        public Object getItem(int position) {
            // A position outside the list throws from `List.get`. `RecyclerView` passes only
            // positions below `getItemCount`.
            return skins.get(position);
        }


        public void bindViewHolder(RecommendViewHolder holder, int position) {
            this.bindSkinItem(holder, position);
        }

        public void setSkins(List<LocalSkinInfo> skins) {
            this.skins = skins;
        }

        @Override
        public int getItemCount() {
            return skins.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((RecommendViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        class RecommendViewHolder extends BaseListAdapter.ViewHolder {
            @BindView(R.id.rootView)
            ViewGroup mRootView;
            @BindView(R.id.layout_container)
            LinearLayout mLayoutContainer;
            @BindView(R.id.skin_icon)
            ImageView mSkinIcon;
            @BindView(R.id.recommend_skin_name)
            TextView mSkinName;
            @BindView(R.id.recommend_skin_down_btn)
            View mSkinDown;
            @BindView(R.id.skin_normal_icon)
            ImageView mNormalSkinIcon;
            @BindView(R.id.recommend_skin_pause)
            ViewGroup mDownPause;
            @BindView(R.id.recommend_skin_progress)
            ProgressBar mDownProgress;
            @BindView(R.id.skin_progress_tv)
            TextView mProgressTv;
            @BindView(R.id.skin_pause_bg)
            View mPauseBg;
            @BindView(R.id.pause_icon)
            View mPauseIcon;
            @BindView(R.id.recommend_skin_update_btn)
            ViewGroup mUpdate;
            @BindView(R.id.recommend_skin_use_btn)
            ViewGroup mUse;
            @BindView(R.id.recommend_skin_install)
            ViewGroup mInstall;
            @BindView(R.id.recommend_skin_in_use)
            ViewGroup mInUse;

            public RecommendViewHolder(View itemView) {
                super(itemView, true);
                ButterKnife.bind(this, itemView);
            }

            /**
             * The percent is computed in long before the cast, so large byte counts don't
             * overflow. For example, 512 of 2048 gives 100*512/2048 = 25, which shows as "25%". A
             * total of 0 leaves the bar and text unchanged and avoids dividing by zero.
             */
            public void setProgress(long downProgress, long total) {


                if (mDownProgress != null && mProgressTv != null && total != 0) {
                    int pos = (int) (100 * downProgress / total);


                    mDownProgress.setProgress(pos);

                    mProgressTv.setText(pos + "%");
                }

            }
        }

        /**
         * Row state is chosen in this order: the current skin shows "in use"; a downloading skin
         * shows progress and pause; an updatable skin shows update if it is not installed and use
         * if it is; any other skin shows download. Rows are recycled, so each branch sets every
         * control it manages, keeping old state from leaking into another skin's row.
         */
        private void bindSkinItem(RecommendViewHolder holder, int position) {
            if (holder == null) return;

            holder.mLayoutContainer.setVisibility(View.VISIBLE);
            final LocalSkinInfo skin = (LocalSkinInfo) getItem(position);

            if (skin == null) return;


            holder.mSkinIcon.setTag(R.id.glide_url_id, skin.getDescImgUrl());

            holder.mSkinName.setText(skin.getName());
            holder.mNormalSkinIcon.setVisibility(View.VISIBLE);

            if (skin.getDescImgUrl() != null) {
                GlideManager.getInstance().load(CommonSkinActivity.this, skin.getDescImgUrl(), holder.mSkinIcon);
            }

            // This length is the divisor in `setProgress`. When it is 0, the progress view keeps
            // its old value.
            final long total = skin.getPackageInfoLength();

            final long downloadProgress = SkinManager.getDownloadProgress(skin.getId());


            if (SkinManager.getInstance().isCurrentSkin(skin)) {

                //正在使用
                holder.mInUse.setVisibility(View.VISIBLE);
                holder.mDownPause.setVisibility(View.GONE);
                holder.mSkinDown.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);

            } else if (SkinManager.isDownloading(skin.getId())) {
                //正在下载
                holder.setProgress(downloadProgress, total);
                holder.mDownPause.setVisibility(View.VISIBLE);

                holder.mSkinDown.setVisibility(View.GONE);
                holder.mInUse.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
            } else if (skin.isUpdatable()) {
                if (!skin.isInstalled()) {
                    holder.mDownPause.setVisibility(View.GONE);
                    holder.mSkinDown.setVisibility(View.GONE);
                    holder.mUpdate.setVisibility(View.VISIBLE);
                    holder.mUse.setVisibility(View.GONE);
                } else {
                    holder.mDownPause.setVisibility(View.GONE);
                    holder.mSkinDown.setVisibility(View.GONE);
                    holder.mUpdate.setVisibility(View.GONE);
                    holder.mUse.setVisibility(View.VISIBLE);
                }
                holder.mInUse.setVisibility(View.GONE);

                //更新
            } else {
                holder.mDownPause.setVisibility(View.GONE);
                holder.mSkinDown.setVisibility(View.VISIBLE);
                holder.mInUse.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
            }

            // The listeners are set again on every bind and capture `skin`, so a recycled row acts
            // on the skin it now shows.
            holder.mSkinDown.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    logger.debug("reward" + AdConfig.isEnabled());
                    logger.debug("reward toggle:" + AdConfig.isEnabled());
                    // The primary click handler only starts a rewarded ad and reports the click;
                    // it does not start a download. The 2 passed here matches the 2 used in this
                    // adapter's other analytics calls.
                    AdManager.getInstance().startRewardedAd(AllSkinAdapter.this.context, true, 2, skin.getId());
                    Analytics.instance.reportDownloadClick(2, skin.getId(), "app");
                }

                @Override
                public void onSecondaryClick(View v) {
                    // The secondary click handler starts the download. If the `push_skin_down_btn`
                    // flag is set and `SkinManager` names this skin as the one downloading, it
                    // records the click time, id and name for the receiver's 5-minute check.
                    // Otherwise it clears the flag.
                    SkinManager.getInstance().downloadSkin(skin.getId());
                    if (PrefsHelper.getBoolean("push_skin_down_btn")
                            && skin.getId().equals(SkinManager.getInstance().getDownloadingId())) {
                        // 下载成功标记
                        PrefsHelper.putLong("download_skin_success", System.currentTimeMillis());
                        PrefsHelper.putString("download_skin_id", skin.getId());
                        // The skin's name is what gets stored under the package-name key, and it
                        // is later passed to `reportSkinDownloaded`.
                        PrefsHelper.putString("download_skin_packagename", skin.getName());
                        Analytics.instance.reportSkinInstalled(skin.getName());
                    } else {
                        PrefsHelper.putBoolean("push_skin_down_btn", false);
                    }
                }
            });

            holder.mDownPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SkinManager.getInstance().pauseDownload(skin.getId());
                    Analytics.instance.reportPause(2, skin.getId());
                }
            });

            holder.mUpdate.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    Analytics.instance.reportDownloadClick(2, skin.getId(), "app");

                }

                @Override
                public void onSecondaryClick(View v) {
                    SkinManager.getInstance().downloadSkin(skin.getId());
                }


            });



            holder.mUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ThemeTracker.trackApply();
                    Analytics.reportSkinUse(skin.getName());
                    // Applying first and then rebinding every row moves the "in use" mark from the
                    // old skin to the new one.
                    SkinManager.getInstance().applySkin(skin);
                    // 更新Adapter
                    AllSkinAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Shows the pause control and hides the download button on the visible row. `setProgress(0,
     * 1)` then gives 100*0/1 = 0, so the bar reads "0%".
     */
    private void showDownloadStarted(String skinId) {
        if (mRoot != null) {
            RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRoot, adapter, skinId);

            if (holder != null) {
                AllSkinAdapter.RecommendViewHolder viewHolder = (AllSkinAdapter.RecommendViewHolder) holder;
                viewHolder.mSkinDown.setVisibility(View.GONE);
                viewHolder.mDownPause.setVisibility(View.VISIBLE);
                adapter.showDownloadingState(viewHolder);
                viewHolder.setProgress(0, 1);
            }
        }

    }

    /**
     * Called for each progress broadcast. It changes only the visible row, and `setProgress`
     * ignores a total of 0.
     */
    private void updateDownloadProgress(String skinId, long totalSize, long downloadedSize) {
        if (mRoot != null) {
            RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRoot, adapter, skinId);
            if (holder != null) {
                AllSkinAdapter.RecommendViewHolder rcHolder = (AllSkinAdapter.RecommendViewHolder) holder;
                rcHolder.setProgress(downloadedSize, totalSize);
            }
        }
    }

    /**
     * 显示下载失败状态
     */
    private void showDownloadFailed(String skinId, boolean isRetryable, String errorMsg, long totalSize) {


        // Puts the visible row back to its download button so the user can start again.
        if (mRoot != null) {
            RecyclerView.ViewHolder rcHolder = IaDispatcher.findViewHolder(mRoot, adapter, skinId);
            if (rcHolder != null) {
                AllSkinAdapter.RecommendViewHolder holder = (AllSkinAdapter.RecommendViewHolder) rcHolder;
                holder.mSkinDown.setVisibility(View.VISIBLE);
                holder.mDownPause.setVisibility(View.GONE);
            }
        }
    }

    private void registerSkinReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.skeyboard.SKIN_UPDATE");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
        filter.addAction("com.mob.skeyboard.SKIN_REMOVED");
        filter.addAction("com.mob.skeyboard.SKIN_CHANGED");
        // Registers the seven actions that the receiver's branches test.
        AppUtils.safeRegisterReceiver(this, this.skinReceiver, filter);
    }

    /**
     * The list ends up with a two-column grid. Every position spans one column, so each grid row
     * holds two skins.
     */
    private void setupLayoutManager() {


        mRoot.setLayoutManager(new LinearLayoutManager(this));


        GridLayoutManager gridLayoutManager = new GridLayoutManager(mRoot.getContext(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        mRoot.setLayoutManager(gridLayoutManager);

    }


}
