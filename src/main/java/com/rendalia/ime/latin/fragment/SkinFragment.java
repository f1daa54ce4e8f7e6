/*
 * Shows the skins from SkinManager's records in a two-column grid, with a row of gallery and
 * camera buttons first, ad and IA rows mixed among the skins, and an ad row at the very end.
 * SkinListAdapter.setData builds two maps from adapter position: one to the row's view type, one
 * to where the row's data lives. getItem, the grid's span lookup and the push scroll in
 * refreshData all read these maps. Skin download broadcasts change only the matching row on
 * screen, found through IaDispatcher.findViewHolder, while refreshData rebuilds the maps. onResume
 * checks install state on a background worker and posts the result to refreshHandler, which may
 * rebuild the list again. The make row leads to a gallery pick or a camera shot, then a crop sized
 * to the screen width and keyboard height, then ImgFontAdjustActivity with the cropped file.
 */
package com.rendalia.ime.latin.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.Target;
import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.ImgFontAdjustActivity;
import com.rendalia.ime.latin.imgcrop.CropImageActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.IaItem;
import unnamed.SkinItem;
import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.ListUtils;
import unnamed.BroadcastUtils;
import unnamed.InstallTimeUtil;
import unnamed.BackgroundWorker;
import unnamed.StringUtils;
import unnamed.IaDispatcher;
import unnamed.Ad;
import unnamed.om;
import unnamed.AdManager;
import unnamed.InnerAdManager;
import unnamed.PrefsHelper;
import unnamed.PrefsUtil;
import unnamed.BaseListAdapter;
import unnamed.DualClickListener;
import unnamed.FacebookIaManager;
import unnamed.GlideManager;
import unnamed.SkinManager;
import unnamed.AppComponents;
import unnamed.SkinIntentHelper;
import unnamed.SkinInfo;
import unnamed.KeyboardMetrics;
import unnamed.ThemeTracker;

public class SkinFragment extends BaseFragment {
    /**
     * Bundle keys for the message the onResume worker sends to refreshHandler. BUNDLE_REFRESH is
     * true when any skin's installed state changed. BUNDLE_NEED_SHOW is set when the new-skin
     * count moved to a new non-zero value.
     */
    private static final String BUNDLE_REFRESH = "need_refresh";
    private static final String BUNDLE_NEED_SHOW = "need_show_red";
    private static final String FIRST_ENTER = "first_skin_enter";
    private static final int MSG_REFRESH = 0;

    /**
     * Row kinds passed to IaDispatcher.findViewHolder. Every broadcast branch in skinReceiver
     * passes TYPE_DOWN_SKIN.
     */
    public static final int TYPE_DOWN_SKIN = 0;
    public static final int TYPE_DOWN_EXTERNAL = 1;

    /**
     * Request codes for onActivityResult. Each must differ from the others so the pick, crop and
     * camera results can be told apart there.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x100;
    private static final int REQUEST_CODE_CROP_IMAGE = 0x101;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x102;

    public static final String TAB_HOT = "hot";
    public static final String TAB_NEW = "new";

    /**
     * The arguments are attached before the fragment is added, so the framework keeps them when it
     * recreates the fragment.
     */
    public static SkinFragment newInstance(Bundle args) {
        SkinFragment fragment = new SkinFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private static final Logger logger = LoggerFactory.getLogger("SkinFragment");

    private boolean isFirstLoad = true;
    private long resumeTime = 0;
    private boolean needPush = false;
    private String currentSkinId = "";
    private RecyclerView recyclerView;
    private SkinListAdapter adapter;
    /**
     * Camera target file, named in onCreate. The camera intent and the camera result with no Uri
     * both use this same file, so a photo written there can be found even when the camera returns
     * no data.
     */
    private File tmpPhotoFile;
    /**
     * Map from skin id to whether the skin's package was found installed, fetched from SkinManager
     * when the fragment is built. The onResume worker updates and saves it. setupRecyclerView
     * builds the list early only when the map already has entries.
     */
    private Map<String, Boolean> skinStates = SkinManager.getInstance().getSkinStates();
    final BackgroundWorker worker = new BackgroundWorker("SkinFragment", 0, 1);

    /**
     * Source image of the current crop. It is kept so that a finished crop can pass the original
     * Uri on to ImgFontAdjustActivity.
     */
    private Uri pickedUri;
    /**
     * 0 after the camera button and 1 after the gallery button. It decides which source to reopen
     * when a crop does not finish, and it is passed on as the "type" extra.
     */
    private int cropType;

    /**
     * Destination of the running crop, set in cropImage before the crop activity starts. The crop
     * result opens the adjust screen only when this is set.
     */
    private File outputFile = null;

    /**
     * The adapter position of the first visible row and its top edge in pixels. They are saved on
     * each scroll-state change and applied again at the end of every refreshData, so a rebuild
     * does not jump back to the top. Both start at 0, which restores to the first row.
     */
    private int scrollOffset;
    private int scrollPosition;

    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. The onResume worker posts here, which keeps list rebuilding off the worker
     * thread. The list is refreshed when the worker saw a changed install state or when
     * SkinManager reports a changed list or a pending push. Otherwise the message is dropped.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            if (data.getBoolean(BUNDLE_REFRESH, false)
                    || SkinManager.getInstance().isSkinListChanged()
                    || SkinManager.getInstance().isPushPending()) {
                refreshData(true);
            }
        }
    };

    /**
     * Switches a row to its downloading look. The download button is hidden and the pause area is
     * shown with only the percentage text. The bar starts at 0 of 1, which updateProgress shows as
     * 0%.
     */
    private void showDownloading(String skinId, int type) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(
                recyclerView, adapter, skinId, type);
        // findViewHolder yields null when the row is not on screen. The update is then dropped, and
        // the next rebind shows the state from SkinManager.
        if (holder != null) {
            final SkinListAdapter.SkinHolder vh = (SkinListAdapter.SkinHolder) holder;
            vh.downBtn.setVisibility(View.GONE);
            vh.pauseLayout.setVisibility(View.VISIBLE);
            adapter.showProgressOnly(vh);
            vh.updateProgress(0, 1);
        }
    }

    /**
     * The byte counts are passed through unchanged, and updateProgress turns them into a
     * percentage; for example, 300 of 1200 gives 25%.
     */
    private void updateDownloadProgress(String skinId,
                                        long total, long progress, int type) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(
                recyclerView, adapter, skinId, type);
        if (holder != null) {
            final SkinListAdapter.SkinHolder vh = (SkinListAdapter.SkinHolder) holder;
            vh.updateProgress(progress, total);
        }
    }

    /**
     * Puts the download button back and hides the pause area. A toast with the broadcast's error
     * text appears only when the failure was not a cancel, so a cancelled download resets the row
     * without a message.
     */
    private void showDownloadFailed(String skinId, boolean cancel, String error, int type) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(
                recyclerView, adapter, skinId, type);
        if (holder != null) {
            final SkinListAdapter.SkinHolder vh = (SkinListAdapter.SkinHolder) holder;
            vh.downBtn.setVisibility(View.VISIBLE);
            vh.pauseLayout.setVisibility(View.GONE);
            if (!cancel) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Only the pause area is hidden here. The success branch calls refreshData right after, and
     * the rebind that follows sets the row's buttons from the current skin state.
     */
    private void hideProgress(String skinId, int type) {
        RecyclerView.ViewHolder holder = IaDispatcher.findViewHolder(
                recyclerView, adapter, skinId, type);
        if (holder != null) {
            final SkinListAdapter.SkinHolder vh = (SkinListAdapter.SkinHolder) holder;
            vh.pauseLayout.setVisibility(View.GONE);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each action is tested in its own if rather than an else-if chain, so an intent runs only the
     * block whose string it matches. Skin ids come from SkinIntentHelper and are matched against
     * rows on screen of type TYPE_DOWN_SKIN.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mob.skeyboard.SKIN_UPDATE")) {
                // Passing false reuses the existing adapter when there is one, so the list updates
                // in place instead of getting a new adapter.
                refreshData(false);
            }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START"
                    .equals(action)) {
                String skinId = SkinIntentHelper.getSkinId(intent);
                showDownloading(skinId, TYPE_DOWN_SKIN);
            }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS"
                    .equals(action)) {
                String skinId = SkinIntentHelper.getSkinId(intent);
                long total = SkinIntentHelper.getTotalSize(intent);
                long progress = SkinIntentHelper.getDownloadedSize(intent);
                updateDownloadProgress(skinId, total, progress, TYPE_DOWN_SKIN);
            }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED"
                    .equals(action)) {
                boolean cancel = SkinIntentHelper.isCanceled(intent);
                String error = SkinIntentHelper.getErrorMessage(intent);
                String skinId = SkinIntentHelper.getSkinId(intent);
                showDownloadFailed(skinId, cancel, error, TYPE_DOWN_SKIN);
            }

            if ("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS"
                    .equals(action)) {
                // A finished download switches InnerAdManager back to its normal ad mode.
                // bindViewHolder switches it to swipe mode when the last row is bound.
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_NORMAL);

                String skinId = SkinIntentHelper.getSkinId(intent);
                final long now = System.currentTimeMillis();
                final long start = PrefsHelper.getLong
                        ("download_skin_success");
                String lastSkinId = PrefsHelper.getString
                        ("download_skin_id");

                String packageName = PrefsHelper
                        .getString("download_skin_packagename");

                logger.debug("packageName :    "
                        + "---" + packageName);
                // The install is reported only for the skin stored under download_skin_id, and
                // only when the stored start time is at most 300000 ms (five minutes) old. For
                // example, a start of 1000000 and a now of 1250000 give 250000, which is reported,
                // while a now of 1400000 gives 400000, which is not.
                if (skinId.equals(lastSkinId) && now - start <= 300000) {
                    Analytics.Skin.reportPackageInstalled(packageName);
                }
                hideProgress(SkinIntentHelper.getSkinId(intent), TYPE_DOWN_SKIN);
                refreshData(false);
            }

            if ("com.mob.skeyboard.SKIN_REMOVED".equals(action)) {
            }

            if ("com.mob.skeyboard.SKIN_CHANGED".equals(action)) {
            }

        }
    };

    /**
     * With isFirst true a new adapter is always built. With false the current adapter is updated
     * in place, but a new one is still built when none exists yet, as on the call from
     * setupRecyclerView. Both paths install a fresh GridLayoutManager only after the adapter field
     * is set, because the span lookup reads that field on every call.
     */
    private void refreshData(boolean isFirst) {
        logger.debug("refreshData");

        List<SkinItem> history = SkinManager.getInstance().getSkinRecords();
        logger.debug("skin record size : " + history.size());

        if (adapter != null && !isFirst) {
            adapter.updateData(history);
            setupGridLayout();
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SkinListAdapter(getActivity(), history);
            setupGridLayout();
            recyclerView.setAdapter(adapter);
        }

        // 自动定位
        SkinItem currentSkin = SkinManager
                .getInstance().findSkin
                        (SkinManager.getInstance().getCurrentSkinId());

        // A pending push is used only once: the flag is cleared before applyPushSkin, so later
        // refreshes do not scroll to the skin again. The scroll is put off to a pre-draw pass in
        // which the list already has child views.
        if (SkinManager.getInstance().isPushPending() == true
                && currentSkin != null) {
            final List<SkinItem> pushList = SkinManager.getInstance().getSkinRecords();
            if (pushList.size() > 0) {
                logger.debug("needToPush");
                SkinManager.getInstance().setPushPending(false);
                SkinManager.getInstance().applyPushSkin(false, SkinManager.getInstance().getCurrentSkinId());
                recyclerView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Returning false from onPreDraw cancels that frame, so frames are
                                // skipped until the list has children. The listener then removes
                                // itself, so the scroll to the current skin happens only once.
                                if (recyclerView.getChildCount() > 0) {
                                    recyclerView.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                    SkinItem currentSkin = SkinManager
                                            .getInstance().findSkin
                                                    (SkinManager.getInstance().getCurrentSkinId());
                                    if (currentSkin != null) {
                                        // indexOf is -1 when the current skin is not in the record
                                        // list. The skin's row comes after the make row and any ad
                                        // rows before it.
                                        int totalIndex = pushList
                                                .indexOf(currentSkin);
                                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                                                .getLayoutManager();

                                        logger.debug("totalIndex : "
                                                + totalIndex);

                                        int position = InnerAdManager.getInstance().getRowOf(totalIndex,
                                                SkinListAdapter.ITEM_TYPE_NORMAL, adapter.itemTypes, adapter.dataPositions);
                                        // An offset of 0 puts the current skin's row at the top
                                        // edge of the list.
                                        layoutManager.scrollToPositionWithOffset(
                                                position >= 0 ? position : totalIndex, 0);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });
            }
        }

        // 恢复滚动位置
        restoreScrollPosition();

    }

    // 保存滚动位置
    private void saveScrollPosition() {
        // getChildAt(0) is the first attached child, not adapter row 0, and its top is negative
        // when it is partly scrolled off. For example, row 6 with top -140 is saved as position 6
        // and offset -140, and restoring with those values brings it back to the same place. The
        // cast works because GridLayoutManager extends LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstVisibleItemView = layoutManager.getChildAt(0);
        if (firstVisibleItemView != null) {
            scrollOffset = firstVisibleItemView.getTop();
            scrollPosition = layoutManager.getPosition(firstVisibleItemView);
        }
    }

    /**
     * This runs at the end of refreshData, in the same call, so it is applied before any push
     * scroll that waits in the pre-draw listener.
     */
    private void restoreScrollPosition() {
        if (recyclerView.getLayoutManager() != null && scrollPosition >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);

        }
    }

    /**
     * Turns the skin list and the ad and IA slot maps into one flat row list. itemTypes maps each
     * adapter position to a view type. dataPositions maps each position to the skin index or slot
     * key its data comes from, or -1 when the row has no data. setData rebuilds both maps from
     * scratch each time.
     */
    class SkinListAdapter extends BaseListAdapter
            implements
            View.OnClickListener {

        /**
         * The values must all differ, since getItemViewType hands them to RecyclerView as view
         * types. ITEM_TYPE_INVALID marks filler cells that have no data.
         */
        private static final int ITEM_SKIN_MAKE = 6;
        private static final int ITEM_TYPE_EMPTY = 2;
        private static final int ITEM_TYPE_HEADER = 0;
        private static final int ITEM_TYPE_MIDDLE = 5;
        private static final int ITEM_TYPE_BOTTOM = 3;
        private static final int ITEM_TYPE_FB_BANNER = 7;
        private static final int ITEM_TYPE_FB_CARD = 8;
        private static final int ITEM_TYPE_NORMAL = 4;
        private static final int ITEM_TYPE_INVALID = -1;
        private List<SkinItem> skins;
        private Context context;
        /**
         * Total rows when hasData is true, counting the make row, any fillers and the bottom row.
         * When hasData is false, getItemCount ignores it and reports the single empty row.
         */
        private int itemCount;
        boolean hasData;
        /**
         * Slot maps fetched in setData. Their keys are the loop indices at which each ad or IA
         * entry asks to appear. Their values are what getItem returns as row data.
         */
        private SparseArray<String> topAdSlots;
        private SparseArray<String> midAdSlots;
        private SparseArray<String> bannerFbIds;
        private SparseArray<String> cardFbIds;
        private SparseIntArray itemTypes;
        private SparseIntArray dataPositions;

        /**
         * Falls back to the application context when getActivity() returned null, so inflating and
         * the click listeners still have a context while the fragment is not attached.
         */
        public SkinListAdapter(Context context, List<SkinItem> skins) {
            this.context = context;
            if (this.context == null) {
                this.context = MainApp.getInstance();
            }
            setData(skins);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Hides the pause background and icon and shows only the percentage text. This is the look
         * used while a download runs.
         */
        private void showProgressOnly(SkinHolder vh) {
            vh.pauseBg.setVisibility(View.GONE);
            vh.pauseIcon.setVisibility(View.GONE);
            vh.progressText.setVisibility(View.VISIBLE);
        }

        /**
         * Each view type gets its own layout. The bottom row's default ad is placed once here, not
         * in bindViewHolder, so a reused bottom holder keeps the ad it already shows. The make
         * row's two buttons send their clicks to this adapter's onClick.
         */
        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            logger.debug("onCreateViewHolder viewType : " + viewType);
            ViewHolder viewHolder = null;
            switch (viewType) {
                case ITEM_TYPE_EMPTY:
                    View v = LayoutInflater.from(context).inflate(R.layout.layout_skin_empty, null);
                    viewHolder = new EmptyHolder(v);
                    break;
                case ITEM_TYPE_HEADER:
                    ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_inner_normal_ad, null);
                    viewHolder = new TopAdHolder(group);
                    break;
                case ITEM_TYPE_MIDDLE:
                    group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_inner_normal_ad, null);
                    viewHolder = new MidAdHolder(group);
                    break;
                case ITEM_TYPE_BOTTOM:
                    group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_inner_normal_ad, null);
                    viewHolder = new GroupHolder(group);
                    AdManager.getInstance().showDefaultAd(((GroupHolder) viewHolder).root, getActivity());
                    break;
                case ITEM_TYPE_FB_BANNER:
                    group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_fb_pull, null);
                    viewHolder = new FbHolder(group);
                    break;
                case ITEM_TYPE_FB_CARD:
                    group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_fb_card_pull, null);
                    viewHolder = new FbHolder(group);
                    break;
                case ITEM_SKIN_MAKE:
                    group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.skin_make_layout, null);
                    group.findViewById(R.id.btn_crop).setOnClickListener(this);
                    group.findViewById(R.id.btn_crop_camera).setOnClickListener(this);
                    viewHolder = new GroupHolder(group);
                    break;
                // Both ITEM_TYPE_NORMAL and ITEM_TYPE_INVALID end up in this default branch.
                // Invalid fillers keep the inflated skin layout without content, because getItem
                // returns no data for them.
                default:
                    View view = LayoutInflater.from(context).inflate(R.layout.adapter_hot_new_skin, null);
                    viewHolder = new SkinHolder(view);
                    ((SkinHolder) viewHolder).hotTag = (TextView) view.findViewById(R.id.recommend_skin_hot);
                    ((SkinHolder) viewHolder).newTag = (TextView) view.findViewById(R.id.recommend_skin_new);
                    ((SkinHolder) viewHolder).container = (LinearLayout) view.findViewById(R.id.layout_container);
                    ((SkinHolder) viewHolder).skinIcon = (ImageView) view.findViewById(R.id.skin_icon);
                    ((SkinHolder) viewHolder).skinName = (TextView) view.findViewById(R.id.recommend_skin_name);
                    ((SkinHolder) viewHolder).downBtn = view.findViewById(R.id.recommend_skin_down_btn);
                    ((SkinHolder) viewHolder).pauseLayout = (ViewGroup) view
                            .findViewById(R.id.recommend_skin_pause);
                    ((SkinHolder) viewHolder).progressBar = (ProgressBar) view.findViewById(R.id.recommend_skin_progress);
                    ((SkinHolder) viewHolder).progressText = (TextView) view.findViewById(R.id.skin_progress_tv);
                    ((SkinHolder) viewHolder).normalIcon = (ImageView) view.findViewById(R.id.skin_normal_icon);
                    ((SkinHolder) viewHolder).updateBtn = (ViewGroup) view.findViewById(R.id.recommend_skin_update_btn);
                    ((SkinHolder) viewHolder).useBtn = (ViewGroup) view.findViewById(R.id.recommend_skin_use_btn);
                    ((SkinHolder) viewHolder).installLayout = (ViewGroup) view
                            .findViewById(R.id.recommend_skin_install);
                    ((SkinHolder) viewHolder).inUseLayout = (ViewGroup) view.findViewById(R.id.recommend_skin_in_use);
                    ((SkinHolder) viewHolder).pauseBg = view.findViewById(
                            R.id.skin_pause_bg);
                    ((SkinHolder) viewHolder).pauseIcon = view.findViewById(
                            R.id.pause_icon);
                    ((SkinHolder) viewHolder).rootView = (ViewGroup) view
                            .findViewById(R.id.rootView);
                    break;
            }
            return viewHolder;
        }

        /**
         * Rows are filled only when getItem found data, except the empty, IA banner and IA card
         * types, which pass through either way. Make, bottom and invalid rows always get null data
         * and are only logged here, since their content is set at creation or not at all.
         */
        public void bindViewHolder(final ViewHolder holder, final int position) {
            // Binding the last row switches InnerAdManager to swipe mode. When there are no skins,
            // the single empty row is that last row.
            if (position == getItemCount() - 1) {
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_SWIPE);
            }
            int type = getItemViewType(position);
            final Object data = getItem(position);
            logger.debug("onBindViewHolder position : " + position + ", type : " + type);
            if (data != null || type == ITEM_TYPE_EMPTY || type == ITEM_TYPE_FB_BANNER || type == ITEM_TYPE_FB_CARD) {
                switch (type) {
                    case ITEM_TYPE_EMPTY:
                        logger.debug("simple type is empty");

                        if (holder != null && holder instanceof EmptyHolder) {

                        }
                        break;
                    case ITEM_TYPE_HEADER:
                        // data is the top slot's ad id. position is captured as final so the load
                        // callback reports the row where the ad was bound.
                        final String adId = data.toString();
                        if (StringUtils.isEmpty(adId) == false) {
                            if (holder != null && holder instanceof TopAdHolder) {

                                AdManager.getInstance().showSkinBannerAd(adId
                                        , ((TopAdHolder) holder).root
                                        , new AdManager.AdCallback() {
                                            @Override
                                            public void onAdLoaded(Ad ad) {
                                                Analytics.Skin.reportAdShow("newskin", "smallbanner", position);
                                                AdManager.getInstance().showPreloadedAdAt(adId, ad
                                                        , ((TopAdHolder) holder).root);

                                            }
                                        });

                            }
                        }
                        break;
                    case ITEM_TYPE_NORMAL:
                        bindSkin(holder, data);

                        break;
                    case ITEM_TYPE_MIDDLE:
                        final String midAdId = data.toString();
                        if (StringUtils.isEmpty(midAdId) == false) {
                            if (holder != null && holder instanceof MidAdHolder) {

                                AdManager.getInstance().showSkinMiddleAd(midAdId
                                        , ((MidAdHolder) holder).root
                                        , new AdManager.AdCallback() {
                                            @Override
                                            public void onAdLoaded(Ad ad) {
                                                Analytics.Skin.reportAdShow("newskin", "feedsad", position);

                                                AdManager.getInstance().showStickerAd(midAdId, ad
                                                        , ((MidAdHolder) holder).root);

                                            }
                                        });
                            }
                        }
                        break;
                    case ITEM_TYPE_FB_BANNER:
                        // The IA item list is read from AppComponents on every bind. The id this
                        // row matches against was fixed earlier, in setData, from the slot keys.
                        List<IaItem> primaryList = AppComponents.getInstance().getIaConfig().getPrimaryItems();
                        if (holder != null && holder instanceof FbHolder) {
                            // The row shows the item whose id is its data position; it reports
                            // that one as shown.
                            for (final IaItem item : primaryList) {
                                if (item != null && item.getId() == dataPositions.get(position)) {
                                    Analytics.reportIaShow(item.getId(), "Banner", position, "SimpleSkin");
                                    ((FbHolder) holder).articleImg.setTag(R.id.glide_url_id, item.getImageUrl());
                                    ((FbHolder) holder).articleTitle.setText(item.getTitle());
                                    GlideManager.getInstance().load(SkinFragment.this, item.getImageUrl(), R.drawable.preview_default, ((FbHolder) holder).articleImg);
                                    ((FbHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FacebookIaManager.getInstance().report(String.valueOf(item.getId()),
                                                    item.getLink(), item.getLinkType(), "Banner", position, "SimpleSkin");

                                        }
                                    });

                                }


                            }
                        }
                        break;
                    case ITEM_TYPE_FB_CARD:
                        // Matches in the same way as the banner branch, but against the secondary
                        // item list and using the card layout.
                        List<IaItem> secondaryList = AppComponents.getInstance().getIaConfig().getSecondaryItems();
                        if (holder != null && holder instanceof FbHolder) {
                            for (final IaItem item : secondaryList) {
                                if (item != null && item.getId() == dataPositions.get(position)) {
                                    Analytics.reportIaShow(item.getId(), "Card", position, "SimpleSkin");
                                    ((FbHolder) holder).articleImg.setTag(R.id.glide_url_id, item.getImageUrl());
                                    ((FbHolder) holder).articleTitle.setText(item.getTitle());
                                    GlideManager.getInstance().load(SkinFragment.this, item.getImageUrl(), R.drawable.preview_default, ((FbHolder) holder).articleImg);

                                    ((FbHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            FacebookIaManager.getInstance().report(String.valueOf(item.getId()),
                                                    item.getLink(), item.getLinkType(), "Card", position, "SimpleSkin");

                                        }
                                    });
                                }
                            }
                        }
                        break;
                }
            } else {
                logger.debug("onBindViewHolder data is null : " + position + ", type : " + getItemViewType(position));
            }
        }


        /**
         * Returns early unless it has a SkinHolder and a SkinItem. Holders are reused across
         * skins, so every state view's visibility is set again on each bind.
         */
        private void bindSkin(ViewHolder holder, Object data) {
            if (holder == null) {
                return;
            }
            if (!(holder instanceof SkinHolder)) {
                return;
            }
            if (!(data instanceof SkinItem)) {
                return;
            }
            final SkinItem skin = (SkinItem) data;

            SkinHolder vh = (SkinHolder) holder;
            vh.container.setVisibility(View.VISIBLE);
            vh.skinName.setText(skin.getName());
            vh.normalIcon.setVisibility(View.GONE);

            if (skin.getIconUrl() != null) {
                vh.skinIcon.setTag(R.id.glide_url_id, skin.getIconUrl());

                GlideManager.getInstance().load(MainApp.getInstance(),
                        skin.getIconUrl(), vh.skinIcon, new om() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        });

            }

            // The current skin shows only the in-use marker, and any other skin shows only the use
            // button. In both cases the download, update and pause views end hidden until a
            // download broadcast shows them.
            if (SkinManager.getInstance().isCurrentSkin(skin)) {
                vh.inUseLayout.setVisibility(View.VISIBLE);
                vh.pauseLayout.setVisibility(View.GONE);
                vh.downBtn.setVisibility(View.GONE);
                vh.updateBtn.setVisibility(View.GONE);
                vh.useBtn.setVisibility(View.GONE);
            } else {
                vh.pauseLayout.setVisibility(View.GONE);
                vh.downBtn.setVisibility(View.GONE);
                vh.updateBtn.setVisibility(View.GONE);
                vh.useBtn.setVisibility(View.VISIBLE);
                vh.inUseLayout.setVisibility(View.GONE);

            }

            long firstInstallTime = InstallTimeUtil.getFirstInstallTime();
            long currentTime = System.currentTimeMillis();
            long timeDifference = currentTime - firstInstallTime;

            // 6 * 60 * 60 * 1000 is 21,600,000 ms, six hours after the first install. Past that
            // point the hot tag is hidden and the new tag is shown with its own background. Before
            // then this method leaves both tags as they are.
            if (timeDifference > 6 * 60 * 60 * 1000) {
                vh.hotTag.setVisibility(View.GONE);
                vh.newTag.setBackgroundResource(R.drawable.ic_new_self_bg);
                vh.newTag.setVisibility(View.VISIBLE);
            }

            logger.debug("firstInstallTime: " + firstInstallTime + " currentTime: " + currentTime);

            // DualClickListener separates clicks into onPrimaryClick and onSecondaryClick. Here
            // the primary path starts a rewarded ad for this skin id and records "app" as the
            // source, and the secondary path starts the download straight away.
            vh.downBtn.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    AdManager.getInstance().startRewardedAd(context, true, 2, skin.getId());
                    PrefsHelper.putString("skin_resource", "app");
                    Analytics.Skin.reportDownload(2, skin.getId(), "app");
                }

                @Override
                public void onSecondaryClick(View v) {
                    SkinManager.getInstance().downloadSkin(skin.getId());
                }
            });
            // The pause area is the tap target while a download runs. A tap asks SkinManager to
            // pause this skin and reports the pause.
            vh.pauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkinManager.getInstance().pauseDownload(skin.getId());
                    Analytics.Skin.reportPause(2, skin.getId());
                }
            });
            // Works like the download button, except that the primary path starts no rewarded ad.
            vh.updateBtn.setOnClickListener(new DualClickListener(context) {
                @Override
                public void onPrimaryClick(View v) {
                    PrefsHelper.putString("skin_resource", "app");
                    Analytics.Skin.reportDownload(2, skin.getId(), "app");
                }

                @Override
                public void onSecondaryClick(View v) {
                    SkinManager.getInstance().downloadSkin(skin.getId());
                }
            });
            // notifyDataSetChanged rebinds every row, so the in-use marker moves from the old skin
            // to the one just applied.
            vh.useBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ThemeTracker.trackApply();
                    Analytics.reportSkinUse(skin.getName());
                    SkinManager.getInstance().applySkin(skin);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Looks up the row's source index in dataPositions and reads the entry from the map for
         * the row's type; SparseIntArray.get returns 0 for a missing key. Make, bottom, invalid
         * and empty rows return null. For example, with one top ad keyed 0 and three skins, row 1
         * returns topAdSlots.get(0) and row 3 returns skins.get(1).
         */
        @Override
        public Object getItem(int position) {
            Object data = null;
            if (hasData) {
                int realPosition = dataPositions.get(position);
                int dataType = getItemViewType(position);
                logger.debug("getItem position : " + position + ", dataPosition : " + realPosition + ", dataType : " + dataType);
                switch (dataType) {
                    case ITEM_TYPE_HEADER:
                        data = topAdSlots.get(realPosition);
                        break;
                    case ITEM_TYPE_NORMAL:
                        data = skins.get(realPosition);
                        break;

                    case ITEM_TYPE_MIDDLE:
                        data = midAdSlots.get(realPosition);
                        break;
                    case ITEM_TYPE_FB_BANNER:
                        data = bannerFbIds.get(realPosition);
                        break;
                    case ITEM_TYPE_FB_CARD:
                        data = cardFbIds.get(realPosition);
                        break;
                }
            }

            return data;
        }

        @Override
        public int getItemViewType(int position) {
            // With no skins, every position reports the empty type and getItemCount reports 1, so
            // the list shows one full-width empty row.
            return hasData ? itemTypes.get(position) : ITEM_TYPE_EMPTY;
        }

        @Override
        public int getItemCount() {
            return hasData ? itemCount : 1;
        }

        public void updateData(List<SkinItem> skins) {
            setData(skins);
        }

        /**
         * Builds both maps in one pass, and row 0 is always the make row. The loop makes one step
         * per skin or slot entry. At index i it fills row i + 1, first with an ad or IA entry
         * keyed i, otherwise with the next skin. addPosition counts the ad rows placed so far and
         * shifts the skin index back by that many. After the loop, a filler may be added to keep
         * the row count even, and the bottom row goes last.
         */
        private void setData(List<SkinItem> skins) {
            this.skins = ListUtils.copy(skins);
            this.topAdSlots = InnerAdManager.getInstance().getTopAds2();
            this.midAdSlots = InnerAdManager.getInstance().getMidAds2();
            this.bannerFbIds = FacebookIaManager.getInstance().getPrimaryItems();
            this.cardFbIds = FacebookIaManager.getInstance().getSecondaryItems();

            this.itemTypes = new SparseIntArray();
            this.dataPositions = new SparseIntArray();

            // hasData depends on the skins argument alone. With no skins the maps stay empty and
            // the adapter falls back to its single empty row.
            this.hasData = skins != null && skins.size() != 0;
            if (hasData) {
                int fbBannerSize = bannerFbIds == null ? 0 : bannerFbIds.size();
                int fbCardSize = cardFbIds == null ? 0 : cardFbIds.size();
                int adTopSize = topAdSlots == null ? 0 : topAdSlots.size();
                int adMidSize = midAdSlots == null ? 0 : midAdSlots.size();
                int skinSize = skins == null ? 0 : skins.size();

                // Example: 3 skins and one top ad keyed 0 give a dataSize of 4. At i=0 the header
                // goes to row 1 and addPosition becomes 1. At i=1..3, skins 0..2 go to rows 2..4
                // as i - addPosition. itemCount is 4 + 2 = 6, which is already even, so row 5 is
                // the bottom row.
                int dataSize = fbBannerSize + fbCardSize + adTopSize + adMidSize + skinSize;
                int addPosition = 0;

                // The make row has no backing data, so its data position is -1.
                this.dataPositions.put(0, -1);

                this.itemTypes.put(0, ITEM_SKIN_MAKE);

                for (int i = 0; i < dataSize; i++) {
                    // Once i passes the skins plus the ads placed so far, the remaining slots come
                    // from ads whose keys were beyond the skin range or taken by another ad. Each
                    // takes the first entry that no row holds yet: banners, top ads, cards, then
                    // middle ads.
                    if (i >= addPosition + skinSize) {
                        addPosition++;
                        int bannerFbSkinIndex = InnerAdManager.getInstance().getUnplacedPosition(bannerFbIds, ITEM_TYPE_FB_BANNER, itemTypes, dataPositions);
                        int skinTopIndex = InnerAdManager.getInstance().getUnplacedPosition(topAdSlots, ITEM_TYPE_HEADER, itemTypes, dataPositions);
                        if (bannerFbSkinIndex >= 0 || skinTopIndex >= 0) {
                            // When addPosition + i is odd, a one-column invalid filler takes row i
                            // + 1, and both i and dataSize go up by one. The ad then lands one row
                            // later, and the loop still visits every entry. For example, i = 5
                            // with addPosition = 2 gives 7, so row 6 becomes a filler and the ad
                            // goes to row 7.
                            if ((addPosition + i) % 2 != 0) {
                                this.itemTypes.put(i + 1, ITEM_TYPE_INVALID);
                                this.dataPositions.put(i + 1, -1);
                                i++;
                                dataSize++;
                            }
                            // When both a banner and a top ad are still unplaced, the banner takes
                            // this index and the top ad waits for a later one. These checks read
                            // the maps again from their managers rather than using the fields set
                            // at the top of setData.
                            if (FacebookIaManager.getInstance().getPrimaryItems().get(bannerFbSkinIndex) != null) {
                                this.itemTypes.put(i + 1, ITEM_TYPE_FB_BANNER);
                                this.dataPositions.put(i + 1, bannerFbSkinIndex);
                                logger.debug("position : " + (i + 1) + ", type : bannerFb");
                            } else if (InnerAdManager.getInstance().getTopAds2().get(skinTopIndex) != null) {
                                this.itemTypes.put(i + 1, ITEM_TYPE_HEADER);
                                this.dataPositions.put(i + 1, skinTopIndex);
                                logger.debug("position : " + (i + 1) + ", type : header");

                            }
                        } else {
                            int cardFbSkinIndex = InnerAdManager.getInstance().getUnplacedPosition(cardFbIds, ITEM_TYPE_FB_CARD, itemTypes, dataPositions);
                            int skinMidIndex = InnerAdManager.getInstance().getUnplacedPosition(midAdSlots, ITEM_TYPE_MIDDLE, itemTypes, dataPositions);
                            if (FacebookIaManager.getInstance().getSecondaryItems().get(cardFbSkinIndex) != null) {
                                this.itemTypes.put(i + 1, ITEM_TYPE_FB_CARD);
                                this.dataPositions.put(i + 1, cardFbSkinIndex);
                                logger.debug("position : " + (i + 1) + ", type : cardFb");
                            } else if (InnerAdManager.getInstance().getMidAds2().get(skinMidIndex) != null) {
                                this.itemTypes.put(i + 1, ITEM_TYPE_MIDDLE);
                                this.dataPositions.put(i + 1, skinMidIndex);
                                logger.debug("position : " + (i + 1) + ", type : middle");
                            }
                        }
                    } else {
                        // Inside the skin range, an entry keyed exactly i takes row i + 1. The
                        // maps are checked in this order: top ad, middle ad, IA banner, IA card.
                        // When two maps share the key i, only the first is placed at this point.
                        if (topAdSlots.get(i) != null) {
                            addPosition++;
                            this.itemTypes.put(i + 1, ITEM_TYPE_HEADER);
                            this.dataPositions.put(i + 1, i);
                            logger.debug("position : " + (i + 1) + ", type : header");

                        } else if (midAdSlots.get(i) != null) {
                            addPosition++;
                            this.itemTypes.put(i + 1, ITEM_TYPE_MIDDLE);
                            this.dataPositions.put(i + 1, i);
                            logger.debug("position : " + (i + 1) + ", type : middle");
                        } else if (bannerFbIds.get(i) != null) {
                            addPosition++;
                            this.itemTypes.put(i + 1, ITEM_TYPE_FB_BANNER);
                            this.dataPositions.put(i + 1, i);
                            logger.debug("position : " + (i + 1) + ", type : bannerFb");
                        } else if (cardFbIds.get(i) != null) {
                            addPosition++;
                            this.itemTypes.put(i + 1, ITEM_TYPE_FB_CARD);
                            this.dataPositions.put(i + 1, i);
                            logger.debug("position : " + (i + 1) + ", type : cardFb");
                        } else if (i < skinSize + addPosition) {
                            this.itemTypes.put(i + 1, ITEM_TYPE_NORMAL);
                            this.dataPositions.put(i + 1, i - addPosition);
                        } else {
                            this.itemTypes.put(i + 1, ITEM_TYPE_INVALID);
                            this.dataPositions.put(i + 1, -1);
                        }
                    }
                }
                // Two rows are added to dataSize, one for the make row and one for the bottom row.
                // By now dataSize also counts any fillers added in the loop.
                this.itemCount = dataSize + 1 + 1;

                // An odd total gets one more invalid filler before the bottom row, which makes the
                // count even. For example, a dataSize of 3 gives 5 rows. Row 4 becomes a filler,
                // itemCount becomes 6, and row 5 is the bottom row.
                if (this.itemCount % 2 != 0) {
                    this.itemTypes.put(this.itemCount - 1, ITEM_TYPE_INVALID);
                    this.dataPositions.put(this.itemCount - 1, -1);
                    this.itemCount++;
                }

                this.itemTypes.put(this.itemCount - 1, ITEM_TYPE_BOTTOM);
                this.dataPositions.put(this.itemCount - 1, -1);

                logger.debug("setAdapterData" + " : "
                        + "dataSize" + " : "
                        + itemCount + ", "
                        + "adTopSize" + " : "
                        + adTopSize + ", "
                        + "midTopSize" + " : "
                        + adMidSize + ", "
                        + "skinSize" + " : " + skinSize + ", "
                        + "normalSkin" + " : " + skinSize);
            }
        }

        /**
         * cropType is written right after the picker or camera starts. The result comes back later
         * in onActivityResult, which reads cropType when a crop does not finish. The camera is
         * told to write its photo to tmpPhotoFile.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_crop:
                    Analytics.reportGalleryClick();
                    pickImageFromGallery();
                    cropType = 1;
                    break;

                case R.id.btn_crop_camera:
                    Analytics.reportCameraClick();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                    cropType = 0;
                    break;
            }
        }


        class SkinHolder extends ViewHolder {
            private ViewGroup rootView;
            private ImageView skinIcon;
            private TextView skinName;
            private TextView hotTag;
            private TextView newTag;
            private ViewGroup inUseLayout;
            private ViewGroup installLayout;
            private LinearLayout container;
            private View downBtn;
            private ViewGroup updateBtn;
            private ViewGroup useBtn;
            private ViewGroup pauseLayout;
            private ImageView normalIcon;
            private TextView progressText;
            private ProgressBar progressBar;
            private View pauseBg;
            private View pauseIcon;

            public SkinHolder(View itemView) {
                super(itemView, true);
            }

            /**
             * The percentage is computed in long arithmetic before the cast to int, so large byte
             * counts do not overflow; for example, 1,500,000,000 of 3,000,000,000 gives 50. A
             * total of 0 returns early, because dividing by it would throw ArithmeticException.
             */
            public void updateProgress(long progress, long total) {
                if (progressBar == null || progressText == null) {
                    return;
                }
                if (total == 0) {
                    return;
                }
                int prog = (int) (progress * 100 / total);
                progressBar.setProgress(prog);
                progressText.setText(prog + "%");
            }

        }

        class TopAdHolder extends ViewHolder {

            /**
             * The inflated ad layout is itself the container the ad is placed into.
             */
            private ViewGroup root;

            public TopAdHolder(ViewGroup itemView) {
                super(itemView);
                this.root = itemView;
            }
        }

        class MidAdHolder extends ViewHolder {

            private ViewGroup root;

            public MidAdHolder(ViewGroup itemView) {
                super(itemView);
                this.root = itemView;
            }
        }

        class GroupHolder extends ViewHolder {

            private ViewGroup root;

            public GroupHolder(ViewGroup itemView) {
                super(itemView);
                this.root = itemView;
            }
        }

        class EmptyHolder extends ViewHolder {

            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Used for both the banner and the card layouts. Both layouts must contain article_img and
         * article_title.
         */
        class FbHolder extends ViewHolder {

            private ViewGroup root;
            private ImageView articleImg;
            private TextView articleTitle;

            public FbHolder(ViewGroup itemView) {
                super(itemView);
                this.root = itemView;
                articleImg = (ImageView) itemView.findViewById(R.id.article_img);
                articleTitle = (TextView) itemView.findViewById(R.id.article_title);
            }
        }

    }

    /**
     * Runs once per fragment, because onCreateView reuses the RecyclerView. The two-span manager
     * set here is replaced by setupGridLayout on the first refreshData.
     */
    protected void setupRecyclerView() {
        recyclerView.setLayoutManager(
                new GridLayoutManager(recyclerView.getContext(), 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // IDLE falls through to DRAGGING, so image requests resume whenever the list
                    // stops or is dragged by hand. They pause only while it settles, for example
                    // after a fling.
                    case RecyclerView.SCROLL_STATE_IDLE:

                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        GlideManager.getInstance().resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        GlideManager.getInstance().pauseRequests();

                        break;
                }

                // 当滚动状态变化时保存滚动位置
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ThemeTracker.trackScroll();
            }

        });
        // With an empty state map, the list is first built in onResume instead. refreshData(false)
        // here still creates the adapter, because none exists yet.
        if (skinStates.size() > 0) {
            refreshData(false);
        }

    }

    /**
     * A new GridLayoutManager is made on every refresh. The lookup reads adapter when it is
     * called, so the field must already hold the adapter that is being shown.
     */
    private void setupGridLayout() {
        GridLayoutManager layoutManager = new GridLayoutManager(
                recyclerView.getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Header, bottom, empty, make and FB banner rows span both columns. Normal,
                // middle, FB card and invalid rows take one column.
                switch (adapter.getItemViewType(position)) {
                    case SkinListAdapter.ITEM_TYPE_HEADER:
                    case SkinListAdapter.ITEM_TYPE_BOTTOM:
                    case SkinListAdapter.ITEM_TYPE_EMPTY:
                    case SkinListAdapter.ITEM_SKIN_MAKE:
                    case SkinListAdapter.ITEM_TYPE_FB_BANNER:
                        return 2;
                    case SkinListAdapter.ITEM_TYPE_NORMAL:
                    default:
                        return 1;
                }
            }

        });
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The RecyclerView is created once and returned again on later calls, so its scroll
        // listener and adapter carry over when the fragment's view is recreated.
        if (this.recyclerView != null) {
            return this.recyclerView;
        }
        this.recyclerView = (RecyclerView) inflater.inflate(
                R.layout.fragment_common, container, false);
        setupRecyclerView();
        return this.recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Named with the creation time in milliseconds, so each fragment instance gets its own
        // camera file.
        tmpPhotoFile = new File("/sdcard/",
                "tmp_pic_" + System.currentTimeMillis() + ".jpg");

        // The receiver is registered in onCreate and removed in onDestroy. Its lifetime therefore
        // follows the fragment, not the fragment's view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.skeyboard.SKIN_UPDATE");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_START");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_FAILED");
        filter.addAction("com.mob.skeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
        filter.addAction("com.mob.skeyboard.SKIN_REMOVED");
        filter.addAction("com.mob.skeyboard.SKIN_CHANGED");
        AppUtils.safeRegisterReceiver(getActivity(), skinReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), skinReceiver);
    }

    private void pickImageFromGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_IMAGE);
        } catch (Exception e) {
            BroadcastUtils.logException(e);
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // setAction replaces the ACTION_PICK given in the constructor, so this intent is
                // sent as GET_CONTENT.
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            } catch (Exception e1) {
                BroadcastUtils.logException(e1);
            }
        }
    }

    /**
     * Asks for a crop in the keyboard's shape: aspectX is the screen width over the keyboard
     * height with aspectY 1, and the output size uses the same two numbers. For example, a
     * 1080-pixel width and a 720-pixel keyboard give an aspectX of 1.5 and a 1080 by 720 output.
     * The result goes to a jpg named by timestamp in the app's private skins directory. A null
     * source does nothing.
     */
    public void cropImage(Uri source) {
        if (source != null) {
            Intent intent = new Intent(MainApp.getInstance(), CropImageActivity.class);
            intent.setData(source);

            Bundle bundle = new Bundle();
            float phoneWidth = getResources().getDisplayMetrics().widthPixels;
            float keyboardHeight = KeyboardMetrics.getInstance().getKeyboardHeight();
            bundle.putFloat("aspectX", phoneWidth / keyboardHeight);
            bundle.putFloat("aspectY", 1);
            bundle.putInt("outputX", (int) phoneWidth);
            bundle.putInt("outputY", (int) keyboardHeight);
            bundle.putBoolean("scale", true);
            bundle.putBoolean("scaleUpIfNeeded", true);
            outputFile = MainApp.getInstance().getDir(
                    "skins", Context.MODE_PRIVATE);
            outputFile = new File(outputFile.getAbsolutePath(),
                    System.currentTimeMillis() + ".jpg");
            bundle.putParcelable("output", Uri.fromFile(outputFile));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        }
    }

    /**
     * Links the steps together. A pick or a camera shot leads to cropImage. A finished crop opens
     * ImgFontAdjustActivity. A crop that does not finish reopens the camera or the gallery,
     * depending on cropType.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    pickedUri = data.getData();
                    if (pickedUri != null) {
                        cropImage(pickedUri);
                    } else {
                        // A successful pick that carries no Uri returns without calling
                        // super.onActivityResult.
                        return;
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // When the result carries a Uri, that Uri is used. Otherwise the photo is read
                    // from tmpPhotoFile, the EXTRA_OUTPUT given when the camera was started.
                    if (data != null && data.getData() != null) {
                        pickedUri = data.getData();
                        cropImage(pickedUri);
                    } else {
                        pickedUri = Uri.fromFile(tmpPhotoFile);
                        cropImage(pickedUri);
                    }
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (outputFile != null) {
                        // 调用裁切执行成功页面
                        Intent intent = new Intent(MainApp.getInstance(), ImgFontAdjustActivity.class);
                        intent.setData(pickedUri);
                        //图片路径
                        intent.putExtra("filePath", outputFile.getPath());
                        intent.putExtra("type", cropType);
                        startActivity(intent);
                    }
                } else {
                    // Any crop result other than OK with data, a cancel included, reopens the
                    // source. cropType 0 reopens the camera and anything else reopens the gallery,
                    // so backing out of the crop returns the user to choosing an image.
                    if (cropType == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
                        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                    } else {
                        pickImageFromGallery();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first-enter flag is written false here and true in onPause. refreshData(true) rebuilds
     * the list at once from SkinManager's records. The worker below checks install states off the
     * main thread and may trigger a second rebuild through refreshHandler.
     */
    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");


        resumeTime = System.currentTimeMillis();
        needPush = SkinManager.getInstance().isPushPending();
        currentSkinId = SkinManager.getInstance().getCurrentSkinId();

        PrefsUtil.putBoolean(SkinManager.getInstance()
                .prefs, SkinManager.getInstance()
                .firstEnterKey, false);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<SkinInfo> skinRecords = SkinManager
                        .getInstance().getInstalledSkins();

                skinStates.put("-1", false);
                SkinManager.getInstance().saveSkinStates(skinStates);

                boolean refresh = false;
                for (SkinInfo record : skinRecords) {
                    boolean enabled = SkinManager.getInstance()
                            .isSkinInstalled(MainApp.getInstance(), record.getDeserialized().getPackageName());
                    // A skin counts as changed when it has no stored state yet or when its stored
                    // flag differs from the new check. Each change sets refresh and saves the
                    // whole map again.
                    if (skinStates.get(record.getId()) == null
                            || skinStates.get(record.getId()).equals(enabled) == false) {
                        if (!refresh) {
                            refresh = true;
                        }
                        skinStates.put(record.getId(), enabled);
                        SkinManager.getInstance().saveSkinStates
                                (skinStates);
                    }
                }
                // obtainMessage ties the message to refreshHandler, so sendToTarget delivers it on
                // that handler's thread.
                Message msg = refreshHandler.obtainMessage(MSG_REFRESH);
                Bundle b = new Bundle();
                b.putBoolean(BUNDLE_REFRESH, refresh);

                List<SkinItem> newSkins = SkinManager
                        .getInstance().getNewSkins(skinRecords);

                int newSkinCount = newSkins.size();

                int lastCount = SkinManager
                        .getInstance().getNewSkinCount();
                // The new-skin count is stored only when it is positive and differs from the last
                // stored value. For example, 3 after 3 stores nothing, while 4 after 3 stores 4
                // and sets BUNDLE_NEED_SHOW.
                if (newSkinCount > 0 && newSkinCount != lastCount) {
                    b.putBoolean(BUNDLE_NEED_SHOW, true);
                    SkinManager.getInstance().setNewSkinCount(newSkinCount);
                }
                msg.setData(b);
                msg.sendToTarget();
            }
        });

        refreshData(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("onPause()");
        // The first-enter flag is written true when the fragment pauses, which undoes the false
        // written in onResume.
        PrefsUtil.putBoolean(SkinManager
                .getInstance().prefs, SkinManager
                .getInstance().firstEnterKey, true);

    }
}
