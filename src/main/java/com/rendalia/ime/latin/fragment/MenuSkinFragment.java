/*
 * Shows the keyboard's skin panel: a horizontal list of local skins followed by recommended remote
 * skins, each tile showing one action state (in use, downloading, paused, update, use, install or
 * download). onCreateView binds the views, builds the list through setupRecyclerView and
 * refreshSkins, applies the theme, registers skinReceiver and starts syncSkinUsage on a background
 * worker. Download broadcasts are routed to the on-screen row for the skin id, where helper
 * methods switch that row's buttons and progress. List-changing broadcasts and onResume rebuild
 * the data through refreshSkins. skinUsageMap is filled by the worker thread and read by row
 * binding to choose between Use and Install.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.base.KeyboardFragment;
import com.rendalia.ime.latin.model.RecordDownloadStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AdManager;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BackgroundWorker;
import unnamed.BaseListAdapter;
import unnamed.BroadcastUtils;
import unnamed.DualClickListener;
import unnamed.GlideManager;
import unnamed.IaDispatcher;
import unnamed.InnerAdManager;
import unnamed.KeyboardTheme;
import unnamed.LocalSkinInfo;
import unnamed.PrefsHelper;
import unnamed.SkinInfo;
import unnamed.SkinIntentHelper;
import unnamed.SkinManager;
import unnamed.StringUtils;
import unnamed.ThemeTracker;
import unnamed.TipDialog;

public class MenuSkinFragment
    extends KeyboardFragment {

    private static final Logger logger = LoggerFactory.getLogger("MenuSkinFragment");

    @BindView(R.id.btn_skin_keyboard)
    ImageButton mBtnSkinKeyboard;
    @BindView(R.id.btn_skin_arrow)
    ImageButton mBtnSkinArrow;
    @BindView(R.id.img_skin_back)
    TextView mBtnSkinMore;
    @BindView(R.id.rl_skin_keyboard)
    RelativeLayout mLayoutBackKeyboard;
    @BindView(R.id.rl_skin_arrow)
    RelativeLayout mLayoutBackArrow;
    @BindView(R.id.layout_skin_content)
    RelativeLayout mLayoutSkinContent;
    @BindView(R.id.layout_skin_bottom)
    RelativeLayout mLayoutSkinBottom;
    @BindView(R.id.menu_skin_top)
    RelativeLayout mLayoutMenuSkinTop;
    @BindView(R.id.recycleview_skin)
    RecyclerView mRecyclerView;
    /**
     * The inflated panel layout, kept so applyTheme can recolor its background; it is null before
     * onCreateView.
     */
    private ViewGroup rootView;
    /**
     * Created on the first refreshSkins call and replaced whenever refreshSkins is asked to skip
     * notifying.
     */
    private SkinTabAdapter skinAdapter;
    private KeyboardTheme skinTheme;
    /**
     * Remote recommended skins, placed after the local ones in the adapter's position order.
     */
    private List<SkinInfo> remoteSkins = new ArrayList<>();
    /**
     * Local skins; they occupy the first positions of the list.
     */
    private List<LocalSkinInfo> localSkins = new ArrayList<>();

    /**
     * Keyed by skin id; a true value makes an installed, up-to-date remote skin show Use rather
     * than Install. Loaded once when the fragment is constructed, then updated in place by
     * syncSkinUsage on the worker thread.
     */
    private Map<String, Boolean> skinUsageMap = SkinManager.getInstance().getSkinStates() ;//判断皮肤使用状态
    /**
     * This field and the next two are only written, in onResume.
     */
    private long resumeTime = 0;
    private boolean updateFlag = false;
    private String lastSkinId = "";

    /**
     * Preference key that receives "keyboard" when a local skin's download or update button is
     * clicked.
     */
    private static final String SKIN_RESOURCE = "skin_resource";
    /**
     * Runs syncSkinUsage off the calling thread so the package lookups do not block view creation.
     */
    final BackgroundWorker worker = new BackgroundWorker("MenuSkinFragment", 0, 1);
    public static final String TAB_NEW = "new";
    /**
     * Used as the skin source when the user chooses to continue from the install-failed dialog.
     */
    public static final String TAB_HOT = "hot";

    /**
     * Refreshes skinUsageMap from the current recommend list and re-saves it, then brings the
     * saved installed-skin count in line with the real one. Everything runs inside a task on
     * worker.
     */
    private void syncSkinUsage() {
        worker.execute(new Runnable() {
            @Override
            public void run() {

                // This local list shadows the field, so the adapter's data is not touched here.
                List<SkinInfo> remoteSkins = SkinManager.getInstance().getRecommendSkins();

                // The "-1" entry is forced to false and saved before the loop, so it is stored
                // even when no skin changes.
                skinUsageMap.put("-1", false);
                SkinManager.getInstance().saveSkinStates(skinUsageMap);
                for (SkinInfo skin : remoteSkins) {
                    // The value stored is whether the skin's package is installed on the device,
                    // judged by its package name.
                    boolean isSkinInUse = SkinManager.getInstance().isSkinInstalled(MainApp.getInstance(), skin.getDeserialized().getPackageName());
                    // An entry is written, and the map saved again, only when the id is missing or
                    // the stored Boolean differs. A skin already mapped to true whose package is
                    // still installed causes no write.
                    if (skinUsageMap.get(skin.getId()) == null || !skinUsageMap.get(skin.getId()).equals(isSkinInUse)) {
                        skinUsageMap.put(skin.getId(), isSkinInUse);
                        SkinManager.getInstance().saveSkinStates(skinUsageMap);

                    }
                }

                int installedSkinCount = SkinManager.getInstance().getInstalledSkins().size();
                int skinCount = SkinManager.getInstance().getSavedSkinCount();
                // The count is saved only when at least one skin is installed and the number
                // changed. For example, 3 installed against a saved 2 saves 3, while 0 installed
                // never overwrites a saved value.
                if(installedSkinCount > 0 && installedSkinCount != skinCount) {
                    SkinManager.getInstance().saveSkinCount(installedSkinCount);
                }
            }
        });
    }

    /**
     * Offers to continue or cancel after an install attempt on a remote skin that is not
     * installed. Only Continue changes state: it records the hot tab as the skin's source and
     * clears its flag. Cancel just closes the dialog.
     */
    private void showInstallFailedDialog(Context context, final SkinInfo skin) {
        final TipDialog dialog = new TipDialog(context);
        dialog.setMessage(R.string.external_skin_install_failed_tip);
        dialog.setTitle(R.string.external_skin_install_failed_tip_confirm);

        dialog.setPositiveButton(R.string.external_skin_install_failed_tip_continue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SkinManager.getInstance().setSkinSource(skin.getId(), TAB_HOT);
                SkinManager.getInstance().setSkinFlag(skin.getId(), false);
            }
        });

        dialog.setNegativeButton(R.string.external_skin_install_failed_tip_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Switches a visible row into the running-download look. If the row for this id and source is
     * not on screen, nothing happens here; bindSkinItem or bindRecommendItem later derive the
     * state from SkinManager when the row is bound.
     */
    private void markDownloadStarted(String skinId, int source) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRecyclerView, skinAdapter, skinId, source);
        if (holder != null) {
            SkinTabAdapter.SkinViewHolder skinViewHolder = (SkinTabAdapter.SkinViewHolder) holder;

            skinViewHolder.mSkinDown.setVisibility(View.GONE);
            skinViewHolder.mDownPause.setVisibility(View.VISIBLE);

            // Hides the paused overlay and shows the percentage text. The pause button's handler
            // reads this visible percentage text as meaning that a download is running.
            skinAdapter.showProgressState(skinViewHolder);

            // A total of 1 rather than 0 avoids setDownloadProgress's early return, so a recycled
            // row's old percentage is reset to 0%.
            skinViewHolder.setDownloadProgress(0, 1);
        }
    }

    /**
     * Only the visible row's bar and text change; if total is 0 the holder ignores the update and
     * keeps its last percentage.
     */
    private void updateDownloadProgress(String skinId, long total, long progress, int source) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRecyclerView, skinAdapter, skinId, source);
        if (holder != null) {
            SkinTabAdapter.SkinViewHolder skinViewHolder = (SkinTabAdapter.SkinViewHolder) holder;

            skinViewHolder.setDownloadProgress(progress, total);

        }

    }

    /**
     * Restores the download button and hides the progress overlay on the visible row. The network
     * flag and reason are passed in but do not change the view.
     */
    private void markDownloadFailed(String skinId, boolean isNetworkError, String failReason, int source) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRecyclerView, skinAdapter, skinId, source);
        if (holder != null) {
            SkinTabAdapter.SkinViewHolder skinViewHolder = (SkinTabAdapter.SkinViewHolder) holder;
            skinViewHolder.mSkinDown.setVisibility(View.VISIBLE);
            skinViewHolder.mDownPause.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the installed skin app through its plugin action, passing this keyboard's package name
     * as an extra. getPackageInfo throws NameNotFoundException when the package is absent, and
     * that case does nothing. Any other exception, such as no activity answering the plugin
     * action, falls back to the app's guide activity named explicitly as a launcher component.
     */
    private void launchSkinApp(SkinInfo skinInfo) {
        String packageName = skinInfo.getDeserialized().getPackageName();
        try {
            // Called only for its exception: it confirms that the package is installed before any
            // intent is sent.
            MainApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);

            Intent intent = new Intent();
            intent.setAction("com.rendalia.ime.plugin.MAIN");
            intent.putExtra("ime_package_name", MainApp.getInstance().getPackageName());
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            MainApp.getInstance().startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {

        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName(packageName, "com.rendalia.ime.skin.activity.GuideActivity");
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            MainApp.getInstance().startActivity(intent);
        }
    }

    /**
     * Reloads both skin lists from SkinManager. With an adapter present and skipNotify false, the
     * adapter is given the new lists and fully rebound. Otherwise a new adapter is built and set
     * on the list, which also resets the list's content, so skipNotify true means replace rather
     * than skip an update.
     */
    private void refreshSkins(boolean skipNotify) {
        localSkins = SkinManager.getInstance().getSkins();
        remoteSkins = SkinManager.getInstance().getRecommendSkins();
        
        if (skinAdapter != null && !skipNotify) {
            skinAdapter.updateData(localSkins, remoteSkins);
            skinAdapter.notifyDataSetChanged();
        } else {
            // This branch also runs on first use, when skinAdapter is still null, so mRecyclerView
            // must already be bound.
            skinAdapter = new SkinTabAdapter(MainApp.getInstance(), localSkins, remoteSkins);
            mRecyclerView.setAdapter(skinAdapter);
        }
    }

    /**
     * Sets up a horizontal list and then fills it. Image requests are paused while a fling settles
     * and resumed once the user drags or the list stops, which reduces image loading during fast
     * scrolls.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideManager.getInstance().resumeRequests();
                    break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideManager.getInstance().pauseRequests();
                    break;
                }
            }
        });

        // The first call finds no adapter and so creates one; refreshTheme in onCreateView runs
        // after this and relies on that adapter.
        refreshSkins(false);
    }
    /**
     * Clears only the progress overlay after a successful download; the row's buttons are set
     * again by the refreshSkins call that follows in the receiver.
     */
    private void resetDownloadState(String skinId, int source) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(mRecyclerView, skinAdapter, skinId, source);
        if (holder != null) {
            SkinTabAdapter.SkinViewHolder skinViewHolder = (SkinTabAdapter.SkinViewHolder) holder;
            skinViewHolder.mDownPause.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the theme and recolors the panel. It dereferences ButterKnife fields, so it must not
     * run before ButterKnife.bind in onCreateView.
     */
    @Override
    protected void applyTheme(@NonNull KeyboardTheme theme) {
        skinTheme = theme;
        // background
        if (rootView != null) {

            // A contentBgColor of 0 counts as unset, and the color is then taken from a theme
            // color resource with emoji_content_bg as the default.
            if (skinTheme.contentBgColor != 0) {
                rootView.setBackgroundColor(skinTheme.contentBgColor);
            } else {
                rootView.setBackgroundColor(context.getResources().getColor(SkinManager.getThemeColorId(skinTheme, R.color.emoji_content_bg)));
            }
        }

        mBtnSkinMore.setTextColor(theme.textColor);
        mLayoutMenuSkinTop.setBackgroundColor(theme.barBgColor);
        mLayoutSkinBottom.setBackgroundColor(theme.barBgColor);

        // Rebinding every row lets the tiles pick up the new theme, since the holders call
        // applyTheme only in their constructor.
        if (skinAdapter != null) {
            skinAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.btn_skin_keyboard, R.id.btn_skin_arrow, R.id.rl_skin_keyboard, R.id.rl_skin_arrow, R.id.img_skin_back})
    public void onClick(View v) {


        // The keyboard cases have no break, so all four keyboard and arrow ids send the same
        // back-to-keys code.
        switch (v.getId()) {
            case R.id.rl_skin_keyboard:
            case R.id.btn_skin_keyboard:

            case R.id.rl_skin_arrow:
            case R.id.btn_skin_arrow:
                keyboardListener.onCodeInput(LatinIME.CODE_BACK_TO_KEYS, -1, -1, false);

                break;

            case R.id.img_skin_back:
                // The panel is marked visible before the close request; the two calls run in this
                // order.
                SkinManager.getInstance().setSkinPanelVisible(true);
                SkinManager.getInstance().closeSkinPanel();
                break;
            default:
                break;
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_menu_skin, parent, false);

        // Binding must come first, because initView, setupRecyclerView and the theme step use
        // fields that are null until bound. setupRecyclerView runs before refreshTheme so an
        // adapter exists to be notified.
        ButterKnife.bind(this, rootView);
        bindRootView(rootView);

        setupRecyclerView();

        refreshTheme(SkinManager.getInstance().getCurrentTheme());

        // Covers both keyboard downloads, handled with source 0, and external downloads, handled
        // with source 1, plus the update, change and removal events that trigger refreshSkins.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mob.skeyboard.SKIN_UPDATE");
        intentFilter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START");
        intentFilter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED");
        intentFilter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
        intentFilter.addAction("com.mob.skeyboard.SKIN_REMOVED");
        intentFilter.addAction("com.mob.skeyboard.SKIN_CHANGED");
        intentFilter.addAction("com.mob.skeyboard.EXTERNAL_SKIN_REMOVED");
        intentFilter.addAction("com.mob.skeyboard.EXTERNAL_SKIN_UPDATE");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_START");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS");
        intentFilter.addAction("com.mob.skeyboard.EXTERNAL_SKIN_CHANGED");
        // Registered on the application context, so it must be unregistered with the same context
        // in onDestroyView.
        AppUtils.safeRegisterReceiver(MainApp.getInstance(), skinReceiver, intentFilter);

        // Started last, after the list is built; the map changes it makes show up the next time
        // rows are bound.
        syncSkinUsage();

        return rootView;
    }   

    /**
     * Pairs with the registration in onCreateView; without it, broadcasts would still reach this
     * fragment's rows after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.unregisterReceiver(MainApp.getInstance(), skinReceiver);
    }
    
    /**
     * Lists the first list's items at positions 0 to its size minus 1, then the second list's
     * items. refreshSkins passes the local skins as the first list, so the field names
     * recommendSkins and skinList hold local and remote skins respectively.
     */
    class SkinTabAdapter
        extends BaseListAdapter {
        private List<LocalSkinInfo> recommendSkins;
        private List<SkinInfo> skinList;
        private Context context;

        private SkinTabAdapter(Context context, List<LocalSkinInfo> recommendSkins, List<SkinInfo> skinList) {
            this.context = context;
            this.recommendSkins = recommendSkins;
            this.skinList = skinList;
        }
        /**
         * One tile in the list. All state views exist in every row, and binding shows exactly the
         * ones that fit the skin's state.
         */
        class SkinViewHolder
            extends BaseListAdapter.ViewHolder {
            private View itemView;

             @BindView(R.id.rootView)
             ViewGroup mRootView;
             @BindView(R.id.layout_container)
             LinearLayout mLayoutContainer;
             @BindView(R.id.skin_icon)
             ImageView mSkinIcon;
             @BindView(R.id.recommend_skin_name)
             TextView mSkinName;
             @BindView(R.id.tv_down)
             TextView mTvDown;
             @BindView(R.id.recommend_skin_down_btn)
             View mSkinDown;
             @BindView(R.id.tv_inuse)
             TextView mTvInUse;
             @BindView(R.id.skin_normal_icon)
             ImageView mNormalSkinIcon;
             @BindView(R.id.recommend_skin_pause)
             ViewGroup mDownPause;
             @BindView(R.id.recommend_skin_progress)
             ProgressBar mDownProgress;
             @BindView(R.id.skin_pause_bg)
             View mPauseBg;
             @BindView(R.id.pause_icon)
             View mPauseIcon;
             @BindView(R.id.more_icon)
             ImageView mMoreIcon;
             @BindView(R.id.layout_normal)
             View mLayoutNormal;
             @BindView(R.id.layout_more)
             View mLayoutMore;
             @BindView(R.id.recommend_skin_update_btn)
             ViewGroup mUpdate;
             @BindView(R.id.recommend_skin_use_btn)
             ViewGroup mUse;
             @BindView(R.id.recommend_skin_install)
             ViewGroup mInstall;
             @BindView(R.id.recommend_skin_in_use)
             ViewGroup mInUse;
             @BindView(R.id.layout_desc)
             ViewGroup mLayoutDesc;
             @BindView(R.id.skin_progress_tv)
              TextView mProgressTv;

             @BindView(R.id.tv_install)
             TextView mTvInstall;

             @BindView(R.id.tv_skin_new)
             TextView mTvSkinNew;

            /**
             * ButterKnife fills the fields before applyTheme runs, since applyTheme uses
             * mLayoutDesc.
             */
            private SkinViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                this.itemView = itemView;
                mLayoutDesc = (ViewGroup) itemView.findViewById(R.id.layout_desc);
                applyTheme(SkinManager.getInstance().getCurrentTheme());

            }

            /**
             * Takes an already computed 0 to 100 value, such as a saved download record's percent;
             * unbound views make it a no-op.
             */
            public void setDownloadPercent(int downloadPercent) {
                if (mDownProgress == null || mProgressTv == null) {
                    return;
                }
                mDownProgress.setProgress(downloadPercent);
                mProgressTv.setText(downloadPercent + "%");
            }

            /**
             * Turns byte counts into a whole percentage. A total of 0 returns early, which
             * prevents division by zero. The product 100 * length is taken in long arithmetic, so
             * large byte counts do not overflow. For example, 512000 of 2048000 bytes gives 25,
             * and 1023 of 1024 gives 99 after truncation.
             */
            public void setDownloadProgress(long length, long total) {

                if (mDownProgress == null || mProgressTv == null || total==0) {
                    return;
                }

                int percent = (int) (100 * length / total);

                mDownProgress.setProgress(percent);
                mProgressTv.setText(percent + "%");
            }

            /**
             * The theme argument is ignored; the description area is always white.
             */
            public void applyTheme(KeyboardTheme theme) {
                mLayoutDesc.setBackgroundColor(Color.WHITE);
            }
        }
        /**
         * Paused look: the pause overlay is shown and the percentage hidden. The pause click
         * handler tells the two states apart by which of these views is visible.
         */
        private void showPausedState(SkinViewHolder holder) {
            holder.mPauseBg.setVisibility(View.VISIBLE);
            holder.mPauseIcon.setVisibility(View.VISIBLE);

            holder.mProgressTv.setVisibility(View.GONE);
        }

        /**
         * Running look, the inverse of showPausedState.
         */
        private void showProgressState(SkinViewHolder holder) {
            holder.mPauseBg.setVisibility(View.GONE);
            holder.mPauseIcon.setVisibility(View.GONE);

            holder.mProgressTv.setVisibility(View.VISIBLE);
        }

        /**
         * Binds a remote skin and picks exactly one state, checked in order: current skin shows In
         * use; active download shows live progress; a saved record with status 1 shows paused at
         * its stored percent; installed shows Update, Use or Install; anything else shows
         * Download. Each branch sets every state view because holders are recycled and may carry
         * another skin's state.
         */
        private void bindSkinItem(final SkinViewHolder holder, int position) {

            final SkinInfo skin = (SkinInfo) getItem(position);
            if (skin == null) {
                return;
            }


            if(skin.getIconUrl() != null) {
                // The URL is tagged on the view before loading, so GlideManager can compare it
                // with the view's current tag.
                holder.mSkinIcon.setTag(R.id.glide_url_id, skin.getIconUrl());
                GlideManager.getInstance().load(context, skin.getIconUrl(), R.drawable.preview_default, holder.mSkinIcon);
            }

            holder.mSkinName.setText(skin.getName());

            // The normal icon is hidden for remote skins, while bindRecommendItem shows it for
            // local ones.
            holder.mNormalSkinIcon.setVisibility(View.GONE);


            RecordDownloadStatus downloadInfo = SkinManager.getInstance().getDownloadStatus(skin.getId());
            if(SkinManager.getInstance().isCurrentSkin(skin)) {
                holder.mDownPause.setVisibility(View.GONE);
                holder.mSkinDown.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
                holder.mInstall.setVisibility(View.GONE);
                holder.mInUse.setVisibility(View.VISIBLE);
            } else if(SkinManager.isDownloading(skin.getId())) {
                // Progress comes from the skin's package length and SkinManager's byte count; a
                // length of 0 leaves the old percentage unchanged.
                long total = skin.getPackageInfoLength();
                long downingBytes = SkinManager.getDownloadProgress(skin.getId());

                holder.setDownloadProgress(downingBytes, total);
                holder.mDownPause.setVisibility(View.VISIBLE);
                holder.mSkinDown.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
                holder.mInstall.setVisibility(View.GONE);
                holder.mInUse.setVisibility(View.GONE);


                showProgressState(holder);
            }
            else if(downloadInfo != null && downloadInfo.getStatus() == 1) {
                holder.setDownloadPercent(downloadInfo.getDownloadPercent());


                holder.mDownPause.setVisibility(View.VISIBLE);
                holder.mSkinDown.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
                holder.mInstall.setVisibility(View.GONE);
                holder.mInUse.setVisibility(View.GONE);

                showPausedState(holder);
            }
            else if(skin.isInstalled()) {
                // An out-of-date skin shows Update, whatever skinUsageMap holds for it.
                if(!skin.isUpToDate()) {
                    holder.mDownPause.setVisibility(View.GONE);
                    holder.mSkinDown.setVisibility(View.GONE);
                    holder.mUpdate.setVisibility(View.VISIBLE);
                    holder.mUse.setVisibility(View.GONE);
                    holder.mInstall.setVisibility(View.GONE);
                }
                else if(skinUsageMap.get(skin.getId()) != null && skinUsageMap.get(skin.getId())) {

                    holder.mDownPause.setVisibility(View.GONE);
                    holder.mSkinDown.setVisibility(View.GONE);
                    holder.mUpdate.setVisibility(View.GONE);
                    holder.mUse.setVisibility(View.VISIBLE);
                    holder.mInstall.setVisibility(View.GONE);
                }
                else {

                    holder.mDownPause.setVisibility(View.GONE);
                    holder.mSkinDown.setVisibility(View.GONE);
                    holder.mUpdate.setVisibility(View.GONE);
                    holder.mUse.setVisibility(View.GONE);
                    holder.mInstall.setVisibility(View.VISIBLE);

                }

                // Set after the inner branches so every installed case hides In use.
                holder.mInUse.setVisibility(View.GONE);
            } else {
                holder.mDownPause.setVisibility(View.GONE);
                holder.mSkinDown.setVisibility(View.VISIBLE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
                holder.mInstall.setVisibility(View.GONE);
                holder.mInUse.setVisibility(View.GONE);
            }

            // The analytics report sits in onPrimaryClick, while the rewarded ad, the source and
            // the flag are set in onSecondaryClick. The update and recommend handlers follow the same
            // split.
            holder.mSkinDown.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    Analytics.reportSkinDownload(skin.getId(), "keyboard");
                }

                @Override
                public void onSecondaryClick(View v) {
                    AdManager.getInstance().startRewardedAd(MainApp.getInstance(), true, 7, skin.getId());
                    SkinManager.getInstance().setSkinSource(skin.getId(), "keyboard");
                    SkinManager.getInstance().setSkinFlag(skin.getId(), false);
                }
            });
            // Toggles a download between running and paused, judged by which overlay views are
            // visible. From running, it saves the bar's percent and switches to paused, but only
            // when the package length is nonzero; otherwise the row stays in the running look.
            // From paused, it restores the saved percent, clears the skin flag and shows progress
            // again, doing nothing if no record was saved.
            holder.mDownPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(holder.mProgressTv.getVisibility() == View.VISIBLE) {
                        Analytics.reportSkinPause(skin.getId(), "keyboard");

                        long length = skin.getPackageInfoLength();
                        if(length != 0) {
                            int percent = holder.mDownProgress.getProgress();
                            SkinManager.getInstance().saveDownloadProgress(skin, percent);
                            showPausedState(holder);
                        }
                    }
                    else if(holder.mPauseBg.getVisibility() == View.VISIBLE) {
                        RecordDownloadStatus downloadInfo = SkinManager.getInstance().getDownloadStatus(skin.getId());
                        if(downloadInfo!=null) {
                            holder.setDownloadPercent(downloadInfo.getDownloadPercent());

                            SkinManager.getInstance().setSkinFlag(skin.getId(), false);
                            showProgressState(holder);
                        }
                     }
                }
            });

            holder.mUpdate.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    Analytics.reportSkinUpdate(skin.getId());
                }

                @Override
                public void onSecondaryClick(View v) {
                    SkinManager.getInstance().setSkinFlag(skin.getId(), false);
                }
            });

            holder.mInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping Install on a skin that is not installed opens the failure dialog
                    // rather than installing.
                    if (!skin.isInstalled()) {
                        showInstallFailedDialog(context, skin);
                    } else {

                        SkinManager.getInstance().markInstalled(skin.getId(), "keyboard");
                        Analytics.reportSkinInstall(skin.getId(), "keyboard");
                        // Installs from the local path derived from the skin's md5, then sets the
                        // skin status by package name to 0.
                        SkinManager.getInstance().installSkin(context, SkinManager.getInstance().getSkinPath(skin.getMd5()), false);
                        SkinManager.getInstance().setSkinStatus(skin.getDeserialized().getPackageName(),0);
                        SkinManager.getInstance().markInstalled(skin.getId(), "keyboard");
                    }
                }
            });

            holder.mUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.reportSkinUse(skin.getId(), "keyboard");
                    // Reports use and opens the skin's app; launchSkinApp does nothing if the
                    // package is not installed.
                    launchSkinApp(skin);

                }
            });
        }

        /**
         * Binds a local skin with the same state order as bindSkinItem, except that there is no
         * saved-paused state and no Install state. Download and pause act through SkinManager
         * directly instead of toggling the overlay.
         */
        private void bindRecommendItem(final SkinViewHolder holder, int position) {
            if(holder == null) {
                return;
            }
            holder.mLayoutContainer.setVisibility(View.VISIBLE);
            final LocalSkinInfo skin = (LocalSkinInfo) getItem(position);
            if (skin == null) {
                return;
            }
            holder.mSkinName.setText(skin.getName());

            holder.mNormalSkinIcon.setVisibility(View.VISIBLE);

            
            if(skin.getDescImgUrl() != null) {
                holder.mSkinIcon.setTag(R.id.glide_url_id, skin.getDescImgUrl());
                GlideManager.getInstance().load(context, skin.getDescImgUrl(), R.drawable.preview_default, holder.mSkinIcon);
            }

            // Read before the branches but used only by the downloading branch.
            long total = skin.getPackageInfoLength();
            long downingBytes = SkinManager.getDownloadProgress(skin.getId());

            // A local skin has no Install step; a recycled holder may still show a remote skin's.
            holder.mInstall.setVisibility(View.GONE);
            if (SkinManager.getInstance().isCurrentSkin(skin)) {
                holder.mInUse.setVisibility(View.VISIBLE);

                holder.mDownPause.setVisibility(View.GONE);
                holder.mSkinDown.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
                
            } else if(SkinManager.isDownloading(skin.getId())) {

                holder.setDownloadProgress(downingBytes, total);
                
                holder.mDownPause.setVisibility(View.VISIBLE);
                holder.mSkinDown.setVisibility(View.GONE);
                holder.mInUse.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
                showProgressState(holder);
                
            } else if (skin.isInstalled()) {
                if (!skin.isUpToDate()) {    //需要更新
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
            } else {
                holder.mDownPause.setVisibility(View.GONE);
                holder.mSkinDown.setVisibility(View.VISIBLE);
                holder.mInUse.setVisibility(View.GONE);
                holder.mUpdate.setVisibility(View.GONE);
                holder.mUse.setVisibility(View.GONE);
            } 

            // Shared with the Update button: both store the "keyboard" resource preference and
            // report a download. Only this one also starts a rewarded ad before downloading.
            holder.mSkinDown.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    PrefsHelper.putString(SKIN_RESOURCE, "keyboard");
                    Analytics.Skin.reportDownload(2, skin.getId(), "keyboard");
                }

                @Override
                public void onSecondaryClick(View v) {
                    AdManager.getInstance().startRewardedAd(MainApp.getInstance(), true, 2, skin.getId());
                    SkinManager.getInstance().downloadSkin(skin.getId());
                }
            });
            holder.mDownPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing goes through SkinManager; the row's look is not changed here and
                    // follows from the next bind.
                    SkinManager.getInstance().pauseDownload(skin.getId());
                    Analytics.Skin.reportPause(2, skin.getId());
                }
            });

            holder.mUpdate.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    PrefsHelper.putString(SKIN_RESOURCE, "keyboard");
                    Analytics.Skin.reportDownload(2, skin.getId(), "keyboard");
                }

                @Override
                public void onSecondaryClick(View v) {

                    SkinManager.getInstance().downloadSkin(skin.getId());
                }
            });

            // Applies the skin at once and then announces the change. skinReceiver answers
            // SKIN_CHANGED with refreshSkins, which marks this skin as In use. messageHandler is
            // passed along, and its message 0 also calls refreshSkins.
            holder.mUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeTracker.trackApply();

                    Analytics.reportSkinUse(skin.getName());

                    SkinManager.getInstance().applySkin(skin);
                    BroadcastUtils.sendBroadcast(MainApp.getInstance(), messageHandler, SkinIntentHelper.build(null, skin), "com.mob.skeyboard.SKIN_CHANGED");

                }
            });
        }
        /**
         * Inflates a tile and sizes it from the screen width, so two tiles fill one screen width.
         */
        @Override
        public SkinViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_skin, parent, false);
            SkinViewHolder holder = new SkinViewHolder(itemView);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Half the screen width after three 2dp gaps, with height 1.3 times the width, at most
            // the list's height so that the tile shows whole. On a 1080px screen at 3x density
            // each gap is 6px, so width is (1080 - 18) / 2 = 531 and height is 690 after truncation.
            int width = (wm.getDefaultDisplay().getWidth() - IaDispatcher.dpToPx(2.0F) * 3) / 2;
            int height = Math.min((int) (width * 1.3), parent.getHeight());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }

        /**
         * Maps a list position to its item. With 3 local skins, positions 0 to 2 come from the
         * local list and position 5 gives remote index 5 - 3 = 2. Positions at or beyond the total
         * size throw from the list lookup.
         */
        @Override
        public Object getItem(int position) {

            if (position < recommendSkins.size()) {
                return recommendSkins.get(position);
            } else {
                return skinList.get(position - recommendSkins.size());
            }
        }

        /**
         * Positions below getItemCount show the normal tile and dispatch by list; positions at or
         * past the count show only the More tile.
         */
        public void bindHolder(SkinViewHolder holder, int position) {

            if(position < getItemCount()) {

                holder.mLayoutContainer.setVisibility(View.VISIBLE);
                holder.mLayoutMore.setVisibility(View.GONE);
                holder.mLayoutNormal.setVisibility(View.VISIBLE);
                holder.mLayoutDesc.setVisibility(View.VISIBLE);
                // The local skins come first, so the split point is the local list's size.
                if (position < recommendSkins.size()) {
                    bindRecommendItem(holder, position);
                } else {
                    bindSkinItem(holder, position);
                }
            }
            else {
                holder.mLayoutMore.setVisibility(View.VISIBLE);
                holder.mLayoutDesc.setVisibility(View.GONE);
                holder.mLayoutNormal.setVisibility(View.GONE);
            }
            
            }
        /**
         * Only swaps the list references; the caller must notify the adapter, as refreshSkins
         * does.
         */
        public void updateData(List<LocalSkinInfo> recommendSkins, List<SkinInfo> skinList) {
            this.recommendSkins = recommendSkins;
            this.skinList = skinList;
        }

        /**
         * No extra slot is counted for the More tile.
         */
        @Override
        public int getItemCount() {
            return recommendSkins.size() + skinList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SkinViewHolder)holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment. A message with what 0 reloads the skin lists.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshSkins(false);
            }
        }
    };

    /**
     * Tests every action in turn with separate ifs, but each intent matches at most one. Keyboard
     * downloads use source 0 and external downloads use source 1 to find the row. External
     * handlers return early when the skin id is empty.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Unlike the checks below, this calls equals on the action itself, so the action must
            // be non-null.
            if(action.equals("com.mob.skeyboard.SKIN_UPDATE")) {

                refreshSkins(false);
            }
             if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START".equals(action)) {

                String skinId = SkinIntentHelper.getSkinId(intent);
                markDownloadStarted(skinId, 0);
            }
            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS".equals(action)) {
                 String skinId = SkinIntentHelper.getSkinId(intent);
                 long totalSize = SkinIntentHelper.getTotalSize(intent);
                 long bytesWritten = SkinIntentHelper.getDownloadedSize(intent);

                 updateDownloadProgress(skinId, totalSize, bytesWritten, 0);

             }
             if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED".equals(action)) {
                 boolean isNetworkError = SkinIntentHelper.isCanceled(intent);
                 String failReason = SkinIntentHelper.getErrorMessage(intent);
                 markDownloadFailed(SkinIntentHelper.getSkinId(intent), isNetworkError, failReason, 0);

             }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS".equals(action)) {
                // Ad display switches back to the normal type before the list is refreshed.
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_NORMAL);
                String skinId =  SkinIntentHelper.getSkinId(intent) ;
                long currentMill = System.currentTimeMillis();
                //下载完成时间间隔小于5分钟的触发上报
                long downloadTime = PrefsHelper.getLong("download_skin_success");
                String themeid = PrefsHelper.getString("download_skin_id");
                String packageName = PrefsHelper.getString("download_skin_packagename");
                // The install is reported only when this id matches the stored download id and the
                // stored time is within 300000 ms. For example, a stored time of 1,000,000 ms and
                // a current time of 1,250,000 ms differ by 250,000, which is reported.
                if (skinId.equals(themeid)) {
                    if (currentMill - downloadTime <= 300000L) {
                        Analytics.instance.reportSkinInstalled(packageName);
                    }
                }

                resetDownloadState( SkinIntentHelper.getSkinId(intent), 0);
                refreshSkins(false);
            }
            // A removed local skin changes nothing here.
            if("com.mob.skeyboard.SKIN_REMOVED".equals(action)) {
            }
            if("com.mob.skeyboard.SKIN_CHANGED".equals(action)) {

                refreshSkins(false);
            }

             if("com.mob.skeyboard.EXTERNAL_SKIN_REMOVED".equals(action)) {

                 refreshSkins(false);
             }
             if("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_START".equals(action)) {
                 String skinId = SkinIntentHelper.getSkinId(intent);
                 if(StringUtils.isEmpty(skinId)) {
                     return;
                 }
                 // An external start is ignored when any download record already exists for the
                 // id, so that row keeps its existing state.
                 RecordDownloadStatus downloadStatus = SkinManager.getInstance().getDownloadStatus(skinId);
                 if(downloadStatus != null) {
                     return;
                 }
                 markDownloadStarted(skinId, 1);
             }
             if("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS".equals(action)) {
                 String skinId = SkinIntentHelper.getSkinId(intent);
                 if(StringUtils.isEmpty(skinId)) {
                     return;
                 }
                 long totalSize = SkinIntentHelper.getTotalSize(intent);
                 long bytesWritten = SkinIntentHelper.getDownloadedSize(intent);
                 updateDownloadProgress(skinId, totalSize, bytesWritten, 1);
             }
             if("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED".equals(action)) {
                 String skinId = SkinIntentHelper.getSkinId(intent);
                 if(StringUtils.isEmpty(skinId)) {
                     return;
                 }
                 RecordDownloadStatus downloadStatus = SkinManager.getInstance().getDownloadStatus(skinId);
                 // An external failure is ignored for a record with status 1, the state
                 // bindSkinItem shows as paused, so a paused row keeps its overlay.
                 if(downloadStatus != null && downloadStatus.getStatus() == 1) {
                     return;
                 }
                 boolean isNetworkError = SkinIntentHelper.isCanceled(intent);
                 String failReason = SkinIntentHelper.getErrorMessage(intent);
                 markDownloadFailed(skinId, isNetworkError, failReason, 1);
             }
            if("com.mob.skeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS".equals(action)) {
                String skinId = SkinIntentHelper.getSkinId(intent);
                if(StringUtils.isEmpty(skinId)) {
                    return;
                }
                long currentMill = System.currentTimeMillis();

                //下载完成时间间隔小于5分钟的触发上报
                long downloadTime = PrefsHelper.getLong("download_skin_success");
                String themeid = PrefsHelper.getString("download_skin_id");

                String packageName = PrefsHelper.getString("download_skin_packagename");
                if (skinId.equals(themeid)) {
                    if (currentMill - downloadTime <= 300000L) {
                        Analytics.instance.reportSkinInstalled(packageName);
                    }

                }

                // Unlike the keyboard success path, the ad switch runs after the install report
                // here.
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_NORMAL);
                resetDownloadState(skinId, 1);
                refreshSkins(false);
            }
        }
    };

    /**
     * Records the resume time, update flag and current skin id, then reapplies the theme.
     * refreshSkins(true) always builds and sets a fresh adapter, so every row is bound again with
     * current download state.
     */
    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");
        resumeTime = System.currentTimeMillis();
        updateFlag = SkinManager.getInstance().hasUpdate();
        lastSkinId = SkinManager.getInstance().getCurrentSkinId();

        refreshTheme(SkinManager.getInstance().getCurrentTheme());

        refreshSkins(true);

    }

}
