/*
 * Shows the downloadable sticker packs in a two-column grid that mixes in ad and promo rows, and
 * keeps each pack's row in step with download broadcasts. The fragment pulls the pack list from
 * EmotionManager into StickerAdapter, whose buildItems turns the packs and four ad id maps into
 * two parallel position maps, one for view type and one for data index, which every adapter
 * callback reads. A receiver, registered in onCreate and removed in onDestroy, either reloads the
 * whole list or edits one visible row as download start, progress, failure and success arrive.
 * Each scroll saves the first visible row and each reload reapplies it, because loadData installs
 * a fresh layout manager. In onResume a pending sync request instead scrolls to the requested pack
 * once the grid has children.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.rendalia.ime.latin.activity.StickerMakeActivity;
import com.rendalia.ime.latin.model.RecordDownloadStatus;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AdManager;
import unnamed.Analytics;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.Ad;
import unnamed.BaseListAdapter;
import unnamed.BroadcastUtils;
import unnamed.EmojiPackage;
import unnamed.EmotionManager;
import unnamed.FacebookIaManager;
import unnamed.GlideManager;
import unnamed.IaDispatcher;
import unnamed.IaItem;
import unnamed.InnerAdManager;
import unnamed.ListUtils;
import unnamed.PrefsHelper;
import unnamed.SkinIntentHelper;
import unnamed.StringUtils;
import unnamed.ThemeTracker;
import unnamed.om;

public class StickerFragment extends Fragment {
    static final Logger LOG = LoggerFactory.getLogger("StickerFragment");
    /**
     * Inflated once by onCreateView and handed back on every later view creation, so adapter,
     * scroll listener and layout manager survive view rebuilds.
     */
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    /**
     * Latest pack list from EmotionManager, refreshed by every loadData; onResume reads its size
     * and looks up the synced pack's index in it.
     */
    private List<EmojiPackage> stickers;
    /**
     * Top edge in pixels of the first visible child when last saved; negative when that child is
     * partly scrolled off. Starts at 0.
     */
    private int scrollOffset;
    /**
     * Adapter position of that first visible child. It starts at 0, so a restore before any scroll
     * puts the list at its top.
     */
    private int scrollPosition;

    /**
     * Only stores the given bundle as the fragment's arguments; nothing in this class reads them
     * back.
     */
    public static StickerFragment newInstance(Bundle args) {
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the grid from the current pack list and puts it back at the saved scroll spot. It
     * runs on activity creation, on every resume and on several broadcasts, so it must work both
     * before and after the adapter exists.
     */
    private void loadData() {
        LOG.debug("loadData");

        stickers = EmotionManager.getInstance().getEmojiPackages();
        if (adapter == null) {
            adapter = new StickerAdapter(getActivity(), stickers);
            // The layout manager is set before the adapter so the first layout pass already knows
            // the span sizes.
            setupLayoutManager();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(stickers);
            // A new layout manager starts at the top, which is why restoreScrollState below must
            // follow on both paths.
            setupLayoutManager();
            adapter.notifyDataSetChanged();
        }

        // Reapplies the position and offset last stored by saveScrollState.
        restoreScrollState(recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here because it needs recyclerView, which onCreateView has set by
        // this point.
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from onCreate to onDestroy, longer than the view, so its row updates
        // check recyclerView before touching it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.skeyboard.EMOTION_UPDATE");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_START");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");
        filter.addAction("com.mob.skeyboard.EMOTION_REMOVED");
        AppUtils.safeRegisterReceiver(getActivity(), receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A second onCreateView returns the same grid instead of inflating again; its scroll
        // listener is only added once.
        if (recyclerView != null) {
            return recyclerView;
        } else {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_sticker, container, false);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    ThemeTracker.onStickerScrolled();
                    // Saved on every scroll callback, so the stored spot always matches the last
                    // frame the user saw.
                    saveScrollState(StickerFragment.this.recyclerView);
                }
            });

            return recyclerView;
        }
    }

    private void saveScrollState(RecyclerView recyclerView) {
        // The cast holds because GridLayoutManager, the only manager this class installs, extends
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Child 0 of the layout manager is the topmost attached row; an empty grid leaves the
        // saved values untouched.
        View itemView = layoutManager.getChildAt(0);
        if (itemView != null) {
            scrollOffset = itemView.getTop();
            // Example: if row 12 is first and its top sits 40 px above the list, the fields become
            // 12 and -40.
            scrollPosition = layoutManager.getPosition(itemView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        AppUtils.unregisterReceiver(getActivity(), receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IaDispatcher.release(recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the success broadcast, which sets it back to true.
        EmotionManager.getInstance().setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        LOG.debug("onResume");
        LOG.debug("needToScroll() :" + EmotionManager.getInstance().isSyncRequested());
        // Without a sync request, or with no packs to scroll to, resume is a plain reload.
        if (!EmotionManager.getInstance().isSyncRequested() || stickers.size() <= 0) {
            loadData();
            return;
        }
        // The target row can only be scrolled to once the grid has laid out children, so the
        // scroll waits for a pre-draw pass.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (recyclerView.getChildCount() <= 0) {
                    // Returning false cancels this frame; the listener stays registered and tries
                    // again on the next pass.
                    return false;
                } else {
                    // Removed before scrolling so the jump happens once, not on every later frame.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    EmojiPackage record = EmotionManager.getInstance().getEmojiPackage(EmotionManager.getInstance().getSyncSource());
                    LOG.debug("record == null");
                    if (record != null) {
                        // The target is the row that shows the record, past the sticker head and
                        // any ad rows before it; position 0 when the record is missing.
                        int totalIndex = stickers.indexOf(record);
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        LOG.debug("totalindex : " + totalIndex);
                        int position = InnerAdManager.getInstance().getRowOf(totalIndex, StickerAdapter.VIEW_TYPE_ITEM,
                                adapter.viewTypes, adapter.dataIndices);
                        layoutManager.scrollToPositionWithOffset(Math.max(position, 0), 0);
                        // Clears the pending sync so the next resume takes the plain reload path.
                        EmotionManager.getInstance().setSyncState(false, record.getId());
                    }
                    return true;
                }
            }
        });
        // The reload runs after the listener is added; its restoreScrollState applies first, then
        // the pre-draw scroll overrides it with the synced pack's row.
        loadData();
    }

    private void setupLayoutManager() {
        // Two spans per row: stickers sit side by side, full-width rows take both spans.
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looks up the type from the adapter's position map, so spans always follow the
                // latest buildItems.
                switch (adapter.getItemViewType(position)) {
                    case StickerAdapter.VIEW_TYPE_HEAD:
                    case StickerAdapter.VIEW_TYPE_EMPTY:
                    case StickerAdapter.VIEW_TYPE_BOTTOM:
                    case StickerAdapter.VIEW_TYPE_STICKER_HEAD:
                    case StickerAdapter.VIEW_TYPE_BANNER:
                        return 2;
                }

                // Sticker items, middle ads, cards and invalid filler cells each take half a row.
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

    }

    private void restoreScrollState(RecyclerView recyclerView) {
        // Position and offset come from saveScrollState; with nothing saved yet this scrolls to
        // position 0 with offset 0.
        if (recyclerView.getLayoutManager() != null && scrollPosition >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With 12 and -40 saved, row 12 is laid out with its top 40 px above the list edge, as
            // it was.
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    /**
     * Maps adapter positions to sticker packs and ad slots through viewTypes and dataIndices; when
     * there are no packs it shows a single empty row instead.
     */
    class StickerAdapter extends BaseListAdapter {
        /**
         * Shared marker: -1 as a data index means the position has no backing entry, and as a view
         * type marks a blank filler cell.
         */
        private static final int INVALID_POSITION = -1;
        private static final int VIEW_TYPE_INVALID = INVALID_POSITION;
        private static final int VIEW_TYPE_HEAD = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_EMPTY = 2;
        private static final int VIEW_TYPE_BOTTOM = 3;
        private static final int VIEW_TYPE_MIDDLE = 4;
        private static final int VIEW_TYPE_STICKER_HEAD = 5;
        private static final int VIEW_TYPE_BANNER = 6;
        private static final int VIEW_TYPE_CARD = 7;

        /**
         * Top ad ids, keyed by slot; a key below the loop's range places the ad at position key +
         * 1, other keys are appended after the stickers.
         */
        private SparseArray<String> topAdIds;
        /**
         * Middle ad ids, keyed the same way as the top ads.
         */
        private SparseArray<String> midAdIds;
        /**
         * Banner entries, keyed the same way; bindViewHolder matches the key against promo item
         * ids.
         */
        private SparseArray<String> bannerIds;
        /**
         * Card entries, keyed and matched like the banners.
         */
        private SparseArray<String> cardIds;
        /**
         * Adapter position to view type, filled for position 0 through itemCount - 1.
         */
        private SparseIntArray viewTypes;
        /**
         * Adapter position to either a pack index into stickers or a key into the matching ad map;
         * -1 for head, bottom and filler rows.
         */
        private SparseIntArray dataIndices;
        /**
         * Total positions: the sticker head, every slot the loop filled, and the bottom row.
         */
        private int itemCount;
        /**
         * False when the list is null or empty; then only one empty row is shown and the two maps
         * stay empty.
         */
        private boolean hasData;
        private Context context;
        private List<EmojiPackage> stickers;

        /**
         * The context is kept for inflating every row layout.
         */
        public StickerAdapter(Context context, List<EmojiPackage> data) {
            this.context = context;
            buildItems(data);
        }

        /**
         * Rebuilds both maps for a new list; the caller still has to notify the adapter, as
         * loadData does.
         */
        public void setData(List<EmojiPackage> data) {
            buildItems(data);
        }

        /**
         * Walks loop index i from 0 to dataSize - 1 and fills adapter position i + 1; position 0
         * is the sticker head and the last position is the bottom row. fullColumnCount counts ad
         * rows placed so far, so pack index = i - fullColumnCount. Example with 3 packs and one
         * top ad keyed 1: dataSize 4; i=0 pack 0 at position 1, i=1 top ad at 2, i=2 pack 1 at 3,
         * i=3 pack 2 at 4, bottom at 5.
         */
        private void buildItems(List<EmojiPackage> data) {
            stickers = ListUtils.copy(data);
            // Ad maps are fetched again on every build, so a reload also picks up changed ads.
            topAdIds = InnerAdManager.getInstance().getTopAds3();
            midAdIds = InnerAdManager.getInstance().getMidAds3();
            bannerIds = FacebookIaManager.getInstance().getTertiaryItems();
            cardIds = FacebookIaManager.getInstance().getQuaternaryItems();
            viewTypes = new SparseIntArray();
            dataIndices = new SparseIntArray();
            hasData = stickers != null && stickers.size() != 0;

            if (hasData) {
                //置顶广告
                int adTopSize = topAdIds == null ? 0 : topAdIds.size();
                //中间广告（第二张广告）
                int midAdSize = midAdIds == null ? 0 : midAdIds.size();
                //banner 广告
                int bannerFbCount = bannerIds == null ? 0 : bannerIds.size();
                //卡片广告
                int cardFbCount = cardIds == null ? 0 : cardIds.size();

                //由stikcer决定item个数
                int stickerSize = stickers == null ? 0 : stickers.size();
                //head,middle,banner,card,sticker item格式列表
                viewTypes.put(0, VIEW_TYPE_STICKER_HEAD);
                // Position 0 is always the sticker head row, whatever else the list holds.
                dataIndices.put(0, INVALID_POSITION);

                // One slot per pack and per ad entry; the loop grows it by one for each filler it
                // inserts.
                int dataSize = stickerSize + adTopSize + bannerFbCount + cardFbCount + midAdSize;
                LOG.debug("preColumnSize : " + dataSize);
                //满列标记位
                int fullColumnCount = 0;
                // Loop index i fills adapter position i + 1, because position 0 is taken by the
                // head.
                for (int i = 0; i < dataSize; i++) {
                    //headadapter 从第一个开始
                    LOG.debug("type index : " + (i+1));
                    //item 个数 + fullColumnCount = 当前循环个数
                    if (i >= stickerSize + fullColumnCount) {
                        //进入广告item逻辑 行数满列
                        fullColumnCount++;
                        // Each appended ad takes the first entry that no row holds yet: banners,
                        // top ads, cards, then middle ads.
                        int bannerIndex = InnerAdManager.getInstance().getUnplacedPosition(bannerIds, VIEW_TYPE_BANNER, viewTypes, dataIndices);
                        int headerIndex = InnerAdManager.getInstance().getUnplacedPosition(topAdIds, VIEW_TYPE_HEAD, viewTypes, dataIndices);
                        if (bannerIndex >= 0 || headerIndex >= 0) {
                            // Depending on the parity of fullColumnCount + i, a one-span blank
                            // cell is put at i + 1 first and both i and dataSize grow by one, so
                            // the ad moves one position down and the loop still reaches every
                            // remaining slot.
                            if ((fullColumnCount + i) % 2 != 0) {
                                viewTypes.put((i + 1), VIEW_TYPE_INVALID);
                                dataIndices.put((i + 1), INVALID_POSITION);
                                i++;
                                dataSize++;
                                LOG.debug("position : " + (i + 1) + ", type : invalid");
                            }
                            // A banner is taken before a top ad; each branch stores the chosen key
                            // as the data index.
                            if (FacebookIaManager.getInstance().getTertiaryItems().get(bannerIndex) != null) {
                                viewTypes.put((i + 1), VIEW_TYPE_BANNER);
                                dataIndices.put((i + 1), bannerIndex);
                                LOG.debug("position : " + i + "1, type : bannerFb");
                            } else if (InnerAdManager.getInstance().getTopAds3().get(headerIndex) != null) {
                                viewTypes.put((i + 1), VIEW_TYPE_HEAD);
                                dataIndices.put((i + 1), headerIndex);
                                LOG.debug("position : " + (i + 1) + ", type : header");
                            }

                        } else {
                            // Reached only when no banner and no top ad are left; a card is taken
                            // before a middle ad.
                            int cardIndex = InnerAdManager.getInstance().getUnplacedPosition(cardIds, VIEW_TYPE_CARD, viewTypes, dataIndices);
                            int midIndex = InnerAdManager.getInstance().getUnplacedPosition(midAdIds, VIEW_TYPE_MIDDLE, viewTypes, dataIndices);

                            if (FacebookIaManager.getInstance().getQuaternaryItems().get(cardIndex) != null) {
                                viewTypes.put((i + 1), VIEW_TYPE_CARD);
                                dataIndices.put((i + 1), cardIndex);
                                LOG.debug("position : " + i + "1, type : cardFb");
                            } else if (InnerAdManager.getInstance().getMidAds3().get(midIndex) != null) {
                                viewTypes.put((i + 1), VIEW_TYPE_MIDDLE);
                                dataIndices.put((i + 1), midIndex);
                                LOG.debug("position : " + (i + 1) + ", type : middle");
                            }
                        }
                    } else {
                        //进入正常item逻辑
                        if (topAdIds.get(i) != null) {
                            fullColumnCount++;
                            viewTypes.put((i + 1), VIEW_TYPE_HEAD);
                            dataIndices.put((i + 1), i);
                            LOG.debug("position : " + (i + 1) + ", type : header");
                        } else if (midAdIds.get(i) != null) {
                            fullColumnCount++;
                            viewTypes.put((i + 1), VIEW_TYPE_MIDDLE);
                            dataIndices.put((i + 1), i);
                            LOG.debug("position : " + (i + 1) + ", type : middle");
                        } else if (bannerIds.get(i) != null) {
                            fullColumnCount++;
                            viewTypes.put((i + 1), VIEW_TYPE_BANNER);
                            dataIndices.put((i + 1), i);
                            LOG.debug("position : " + i + "1, type : bannerFb");
                        } else if (cardIds.get(i) != null) {
                            fullColumnCount++;
                            viewTypes.put((i + 1), VIEW_TYPE_CARD);
                            dataIndices.put((i + 1), i);
                            LOG.debug("position : " + i + "1, type : cardFb");
                        } else if (i < fullColumnCount + stickerSize) {
                            viewTypes.put((i + 1), VIEW_TYPE_ITEM);
                            dataIndices.put((i + 1), i - fullColumnCount);
                            LOG.debug("position : " + (i + 1) + ", type : item");
                        } else {
                            viewTypes.put((i + 1), VIEW_TYPE_INVALID);
                            dataIndices.put((i + 1), INVALID_POSITION);
                            LOG.debug("position : " + (i + 1) + ", type : invalid");
                        }
                    }
                }

                // One more for the head at position 0 and one for the bottom row: 4 filled slots
                // give an itemCount of 6, bottom at position 5.
                itemCount = dataSize + 1 + 1;
                LOG.debug("setAdapterData : mDataSize : " + itemCount + ", type is bottom");
                viewTypes.put(itemCount - 1, VIEW_TYPE_BOTTOM);
                dataIndices.put(itemCount - 1, INVALID_POSITION);

                LOG.debug("setAdapterData : dataSize : " + itemCount + ", bannerFbCount : " + bannerFbCount + ", cardFbCount : " + cardFbCount
                        + ", adTopSize : " + adTopSize + ", midAdSize : " + midAdSize + ", stickerSize : " + stickerSize);
            }
        }

        /**
         * Holds the container a top ad is shown in; created for the head ad type.
         */
        class BannerAdHolder extends ViewHolder {

            private ViewGroup container;

            public BannerAdHolder(ViewGroup itemView) {
                super(itemView);
                container = itemView;
            }
        }

        /**
         * Row for one sticker pack; its four state layouts (download, in use, update, paused
         * progress) are switched by bindSticker and the broadcast handlers.
         */
        class StickerViewHolder extends ViewHolder {
            private LinearLayout content;
            private ImageView icon;
            private TextView progressText;
            private ProgressBar progressBar;
            private View downloadLayout;
            private View inUseLayout;
            private View updateLayout;
            private View pauseLayout;
            private View pauseBg;
            private View pauseIcon;
            private TextView hotText;
            private TextView newText;

            public StickerViewHolder(View itemView) {
                super(itemView);
                content = (LinearLayout) itemView.findViewById(R.id.layout_content);
                icon = (ImageView) itemView.findViewById(R.id.recommend_sticker_icon);
                downloadLayout = itemView.findViewById(R.id.layout_sticker_download);
                inUseLayout = itemView.findViewById(R.id.layout_sticker_in_use);
                updateLayout = itemView.findViewById(R.id.layout_sticker_update);
                hotText = (TextView) itemView.findViewById(R.id.recommend_sticker_hot);
                newText = (TextView) itemView.findViewById(R.id.recommend_sticker_new);
                progressText = (TextView) itemView.findViewById(R.id.sticker_tv_progress);
                progressBar = (ProgressBar) itemView.findViewById(R.id.sticker_down_progress);
                pauseLayout = itemView.findViewById(R.id.layout_sticker_progress_pause);
                pauseBg = itemView.findViewById(R.id.layout_sticker_pause_bg);
                pauseIcon = itemView.findViewById(R.id.layout_sticker_pause_icon);
            }

            /**
             * Sets bar and label together, so both always show the same percent; does nothing if
             * the layout lacks either view.
             */
            public void setProgress(int progressPercent) {
                if (progressBar != null && progressText != null) {
                    progressBar.setProgress(progressPercent);
                    progressText.setText(progressPercent + "%");
                }
            }

            /**
             * Converts a byte count to a percent for download-progress broadcasts.
             */
            public void setProgress(long downloaded, long total) {
                if (progressBar != null && progressText != null) {
                    // A zero total leaves the row unchanged rather than divide by zero.
                    if (total == 0) return;
                    // Multiplied in long before dividing: 512 of 2048 gives 51200 / 2048 = 25
                    // percent.
                    int percent = (int) (downloaded * 100 / total);
                    progressBar.setProgress(percent);
                    progressText.setText(percent + "%");
                }
            }
        }

        /**
         * Holds the container a middle ad is shown in.
         */
        class MiddleAdHolder extends ViewHolder {
            private ViewGroup container;

            public MiddleAdHolder(ViewGroup itemView) {
                super(itemView);
                container = itemView;
            }
        }

        /**
         * Row shown alone when there are no packs; it takes both spans.
         */
        class EmptyViewHolder extends ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the bottom row's container, into which the banner ad is shown at creation time.
         */
        class AdViewHolder extends ViewHolder {

            private ViewGroup container;

            public AdViewHolder(ViewGroup itemView) {
                super(itemView);
                container = itemView;
            }
        }

        /**
         * Whole head row is clickable and opens the sticker maker screen.
         */
        class HeadViewHolder extends ViewHolder {

            public HeadViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStickerMaker(StickerFragment.this);
                    }
                });
            }
        }

        /**
         * Shared by banner and card promo rows; only the inflated layout differs.
         */
        class FbPullHolder extends ViewHolder {

            private ViewGroup container;
            private ImageView articleImage;
            private TextView articleTitle;

            public FbPullHolder(ViewGroup itemView) {
                super(itemView);
                container = itemView;
                articleImage = (ImageView) container.findViewById(R.id.article_img);
                articleTitle = (TextView) container.findViewById(R.id.article_title);
            }

        }

        /**
         * Resolves a position through dataIndices and returns the pack or ad entry its type points
         * at; null when there are no packs or for head, bottom and filler positions.
         */
        @Override
        public Object getItem(int position) {
            if (!hasData) return null;
            // For ad types this is the map key; for items it is the pack index.
            int index = dataIndices.get(position);
            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEAD:
                    return topAdIds.get(index);

                case VIEW_TYPE_ITEM:
                    return stickers.get(index);

                case VIEW_TYPE_MIDDLE:
                    return midAdIds.get(index);
                case VIEW_TYPE_BANNER:
                    return bannerIds.get(index);
                case VIEW_TYPE_CARD:
                    return cardIds.get(index);

            }

            return null;
        }

        @Override
        public BaseListAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LOG.debug("onCreateViewHolder : viewType : " + viewType);
            BaseListAdapter.ViewHolder result;
            switch (viewType) {

                case VIEW_TYPE_BANNER:
                    ViewGroup bannerLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_fb_pull, null);
                    result = new FbPullHolder(bannerLayout);
                    break;

                case VIEW_TYPE_CARD:
                    ViewGroup cardLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_fb_card_pull, null);
                    result = new FbPullHolder(cardLayout);
                    break;

                case VIEW_TYPE_HEAD:
                    ViewGroup headLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_inner_normal_ad, null);
                    result = new BannerAdHolder(headLayout);
                    break;

                case VIEW_TYPE_STICKER_HEAD:
                    // The head is inflated against the parent, so its XML size and margins are
                    // kept.
                    ViewGroup head = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adapter_recommend_sticker_head, parent, false);
                    result = new HeadViewHolder(head);
                    break;

                case VIEW_TYPE_MIDDLE:
                    ViewGroup middleLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_inner_normal_ad, null);
                    result = new MiddleAdHolder(middleLayout);
                    break;

                case VIEW_TYPE_BOTTOM:
                    ViewGroup bottomLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_inner_normal_ad, null);
                    result = new AdViewHolder(bottomLayout);
                    // The bottom ad is shown once when the holder is created; binding does nothing
                    // further for that type.
                    AdManager.getInstance().showBannerAd(((AdViewHolder) result).container);
                    break;

                case VIEW_TYPE_EMPTY:
                    View empty = LayoutInflater.from(context).inflate(R.layout.layout_sticker_empty, null);
                    result = new EmptyViewHolder(empty);
                    break;

                // Covers sticker items and blank filler cells alike.
                default:
                    View view = LayoutInflater.from(context).inflate(R.layout.adapter_recommend_sticker, null);
                    result = new StickerViewHolder(view);
                    break;
            }

            return result;
        }

        /**
         * Fills a pack row: icon, progress and which state layout is visible. Ignores any holder
         * or data of another kind.
         */
        private void bindSticker(ViewHolder holder, Object data) {

            if (holder != null && holder instanceof StickerViewHolder && data instanceof EmojiPackage) {
                final EmojiPackage item = (EmojiPackage) data;
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                stickerViewHolder.content.setVisibility(View.VISIBLE);
                if (item.getIcon() != null) {
                    // Tags the icon with its URL before loading, for code that checks the tag.
                    stickerViewHolder.icon.setTag(R.id.glide_url_id, item.getIconUrl());
                    GlideManager.getInstance().load(MainApp.getInstance(), item.getIconUrl(), stickerViewHolder.icon, new om() {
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

                // A pack whose download runs or is paused (a recorded status) shows its progress;
                // any other listed pack is in use.
                RecordDownloadStatus status = EmotionManager.getInstance().getDownloadStatus(item.getId());
                boolean downloading = status != null || EmotionManager.isDownloaded(item.getId());
                // Without a recorded status the bar and label show 0 percent.
                stickerViewHolder.setProgress(status != null ? status.getDownloadPercent() : 0);

                stickerViewHolder.pauseLayout.setVisibility(downloading ? View.VISIBLE : View.GONE);
                // Download, update, hot and new markers are always hidden here; only the pause and
                // in-use layouts vary.
                stickerViewHolder.downloadLayout.setVisibility(View.GONE);
                stickerViewHolder.updateLayout.setVisibility(View.GONE);
                stickerViewHolder.inUseLayout.setVisibility(downloading ? View.GONE : View.VISIBLE);
                stickerViewHolder.hotText.setVisibility(View.GONE);
                stickerViewHolder.newText.setVisibility(View.GONE);

            }
        }

        /**
         * Binds one position by its type; the holder's class is checked before each cast, since
         * filler and item rows share one holder class.
         */
        public void bindViewHolder(ViewHolder holder, int position) {

            // Reaching the last position, the bottom row, reports a swipe-type ad switch.
            if (position == getItemCount() - 1) {
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_SWIPE);
            }
            int type = getItemViewType(position);
            final Object data = getItem(position);

            // Banner and card rows continue with a null entry because they look up their content
            // by data index instead.
            if (data == null && type != VIEW_TYPE_EMPTY && type != VIEW_TYPE_BANNER && type != VIEW_TYPE_CARD) {
                LOG.debug("onBindViewHolder data is null : " + position + ", type : " + getItemViewType(position));
                return;
            }
            switch (type) {

                case VIEW_TYPE_BANNER:
                    // Each bind reports the exposure again and resets the click listener, since
                    // holders are recycled across positions.
                    List<IaItem> iaItems = AppComponents.getInstance().getIaConfig().getTertiaryItems();
                    if (holder != null && holder instanceof FbPullHolder) {
                        // The row shows the item whose id is its data index; it logs one exposure.
                        for (final IaItem iaItem : iaItems) {
                            if (iaItem != null && iaItem.getId() == dataIndices.get(position)) {
                                Analytics.reportIaShow(iaItem.getId(), "Banner", position, "Sticker");
                                FbPullHolder fbHolder = (FbPullHolder) holder;
                                fbHolder.articleImage.setTag(R.id.glide_url_id, iaItem.getImageUrl());
                                fbHolder.articleTitle.setText(iaItem.getTitle());
                                GlideManager.getInstance().load(StickerFragment.this, iaItem.getImageUrl(),
                                        R.drawable.preview_default, fbHolder.articleImage);
                                fbHolder.container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FacebookIaManager.getInstance().report(String.valueOf(iaItem.getId()), iaItem.getLink(), iaItem.getLinkType(),
                                                "Banner", position, "Sticker");
                                    }
                                });
                            }
                        }
                    }
                    break;

                case VIEW_TYPE_CARD:
                    List<IaItem> iaCardItems = AppComponents.getInstance().getIaConfig().getQuaternaryItems();
                    if (holder != null && holder instanceof FbPullHolder) {
                        // Same steps as the banner case, with the card list and the Card label.
                        for (final IaItem iaItem : iaCardItems) {
                            if (iaItem != null && iaItem.getId() == dataIndices.get(position)) {
                                Analytics.reportIaShow(iaItem.getId(), "Card", position, "Sticker");
                                FbPullHolder fbHolder = (FbPullHolder) holder;
                                fbHolder.articleImage.setTag(R.id.glide_url_id, iaItem.getImageUrl());
                                fbHolder.articleTitle.setText(iaItem.getTitle());
                                GlideManager.getInstance().load(StickerFragment.this, iaItem.getImageUrl(),
                                        R.drawable.preview_default, fbHolder.articleImage);
                                fbHolder.container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FacebookIaManager.getInstance().report(String.valueOf(iaItem.getId()), iaItem.getLink(), iaItem.getLinkType(),
                                                "Card", position, "Sticker");
                                    }
                                });
                            }
                        }
                    }
                    break;

                case VIEW_TYPE_MIDDLE:
                    // The slot id is the string form of the middle ad entry; an empty id shows
                    // nothing.
                    final String id = data.toString();
                    LOG.debug("showSkinMiddleAd : " + position + ", is ClassicSkinsMidAdHolder : " + (holder instanceof MiddleAdHolder));
                    if (!StringUtils.isEmpty(id) && holder != null && holder instanceof MiddleAdHolder) {
                        LOG.debug("showSkinMiddleAd : " + position + ", soltId : " + id);
                        // The callback puts the loaded ad into the same container, so a holder
                        // rebound to another position may still receive it.
                        AdManager.getInstance().showSkinBottomAd(id, ((MiddleAdHolder) holder).container, new AdManager.AdCallback() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                AdManager.getInstance().showPreloadedAd(id, ad, ((MiddleAdHolder) holder).container);
                            }
                        });
                    }

                    break;
                // Nothing to bind; the bottom ad was shown when its holder was created.
                case VIEW_TYPE_BOTTOM:
                    break;

                case VIEW_TYPE_EMPTY:
                    if (holder != null && holder instanceof EmptyViewHolder) {

                    }
                    break;

                case VIEW_TYPE_HEAD:
                    // Same pattern as the middle ad, with the top ad slot id and its show call.
                    final String topAdId = data.toString();

                    if (!StringUtils.isEmpty(topAdId) && holder != null && holder instanceof BannerAdHolder) {
                        LOG.debug("showStickerBannerAd : " + position);
                        AdManager.getInstance().showStickerTopAd(topAdId, ((BannerAdHolder) holder).container, new AdManager.AdCallback() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                AdManager.getInstance().showPreloadedAd(topAdId, ad, ((BannerAdHolder) holder).container);
                            }
                        });
                    }
                    break;

                case VIEW_TYPE_ITEM:
                    bindSticker(holder, data);
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // One for the lone empty row when there are no packs.
            return hasData ? itemCount : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With no packs every position reports the empty type, which takes both spans.
            return hasData ? viewTypes.get(position) : VIEW_TYPE_EMPTY;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns BaseListAdapter holders.
            bindViewHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }

    /**
     * Switches the pack's visible row to the paused-progress layout at 0 percent; does nothing
     * when the row is not found.
     */
    private void showDownloading(String key) {
        if (recyclerView != null) {
            // Looks up the holder for the given key in the current grid; null means no row to
            // update.
            RecyclerView.ViewHolder manageViewHolder = IaDispatcher.findViewHolder(recyclerView, adapter, key);
            if (manageViewHolder != null) {
                StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) manageViewHolder;
                holder.inUseLayout.setVisibility(View.GONE);
                holder.downloadLayout.setVisibility(View.GONE);
                holder.updateLayout.setVisibility(View.GONE);
                holder.pauseLayout.setVisibility(View.VISIBLE);
                // A total of 1 with 0 downloaded gives 0 percent without hitting the zero-total
                // return.
                holder.setProgress(0, 1);
            }
        }
    }

    /**
     * Only the bar and label change; the visible layout stays as set when the download began.
     */
    private void updateProgress(String key, long downloaded, long total) {
        if (recyclerView != null) {
            RecyclerView.ViewHolder manageViewHolder = IaDispatcher.findViewHolder(recyclerView, adapter, key);
            if (manageViewHolder != null) {
                StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) manageViewHolder;
                holder.setProgress(downloaded, total);
            }
        }
    }

    /**
     * 下载失败
     */
    private void showDownloadFailed(String key, boolean isNetError, String errorMsg) {
        // Puts the row back to its download layout at 0 percent.
        if (recyclerView != null) {
            RecyclerView.ViewHolder manageViewHolder = IaDispatcher.findViewHolder(recyclerView, adapter, key);
            if (manageViewHolder != null) {
                StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) manageViewHolder;
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.pauseLayout.setVisibility(View.GONE);
                holder.inUseLayout.setVisibility(View.GONE);
                holder.updateLayout.setVisibility(View.GONE);
                holder.setProgress(0);
                // A toast with the error text appears only when the intent's cancel flag is false.
                if (!isNetError) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 下载成功或使用中
     */
    private void showInUse(String key) {
        // Shows the in-use layout, then rebuilds the whole grid so every row reflects the new
        // state.
        if (recyclerView != null) {
            RecyclerView.ViewHolder manageViewHolder = IaDispatcher.findViewHolder(recyclerView, adapter, key);
            if (manageViewHolder != null) {
                StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) manageViewHolder;
                holder.downloadLayout.setVisibility(View.GONE);
                holder.inUseLayout.setVisibility(View.VISIBLE);
                holder.pauseLayout.setVisibility(View.GONE);
                holder.hotText.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.setProgress(0);
                // Called only when the row was found; a finished download whose row is off screen
                // does not reload here.
                loadData();
            }
        }
    }

    /**
     * Reloads the list when it gets a message whose what is 0; it is handed to the broadcast
     * helper in the success branch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (0 == msg.what) {
                loadData();
            }
        }
    };

    /**
     * Each action is tested separately; since an intent has one action, at most one branch runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key;
            if (action.equals("com.mob.skeyboard.EMOTION_UPDATE")) {
                loadData();
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_START".equals(action)) {
                key = SkinIntentHelper.getSkinId(intent);
                RecordDownloadStatus downloadStatus = EmotionManager.getInstance().getDownloadStatus(key);
                // A status already recorded means bindSticker already shows progress, so the start
                // is ignored.
                if (downloadStatus != null) {
                    return;
                }
                showDownloading(key);
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS".equals(action)) {
                key = SkinIntentHelper.getSkinId(intent);
                long progress = SkinIntentHelper.getDownloadedSize(intent);
                long total = SkinIntentHelper.getTotalSize(intent);
                updateProgress(key, progress, total);
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_FAILED".equals(action)) {
                key = SkinIntentHelper.getSkinId(intent);
                // A failure without an id can't be matched to a row.
                if (StringUtils.isEmpty(key)) return;
                RecordDownloadStatus downloadStatus = EmotionManager.getInstance().getDownloadStatus(key);
                // A recorded status equal to 1 makes this failure broadcast be ignored.
                if (downloadStatus != null && downloadStatus.getStatus() == 1) {
                    return;
                }
                boolean netError = SkinIntentHelper.isCanceled(intent);
                String errorMsg = SkinIntentHelper.getErrorMessage(intent);
                // The id is read from the intent again rather than reusing key.
                showDownloadFailed(SkinIntentHelper.getSkinId(intent), netError, errorMsg);
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                // A normal-type ad switch is reported before the row and preferences are updated.
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_NORMAL);
                showInUse(SkinIntentHelper.getSkinId(intent));
                String stickerId = SkinIntentHelper.getSkinId(intent);
                String keyword = SkinIntentHelper.getSearchKeyword(intent);
                long currentTime = System.currentTimeMillis();
                long time = PrefsHelper.getLong("download_sticker_success");
                String  downloadStickerId = PrefsHelper.getString("download_sticker_id");
                String  downloadStickerName = PrefsHelper.getString("download_sticker_name");
                LOG.debug("name :    ---"+downloadStickerName + " stickerID : "+downloadStickerId);
                // Counts as a use only when the finished pack matches the stored id and the stored
                // time is at most 300000 ms (five minutes) old.
                if(stickerId.equals(downloadStickerId)&&(currentTime - time) <= 1000 * 60 * 5) {
                    PrefsHelper.putBoolean("use_stickere", true);
                    Analytics.tracker.recordUse(downloadStickerId);
                }else {
                    PrefsHelper.putBoolean("use_stickere", false);
                }
                // Paired with onPause, which turns it off.
                EmotionManager.getInstance().setEnabled(true);
                ThemeTracker.onStickerApplied();
                EmotionManager.getInstance().setPendingSearch(keyword);
                // Asks the keyboard to show its image panel; the handler is passed along to the
                // helper.
                BroadcastUtils.sendBroadcast(context, handler, null, "com.mob.skeyboard.ACTION_KEYBOARD_IMAGE_SHOW");
            }
            if ("com.mob.skeyboard.EMOTION_REMOVED".equals(action)) {
                // A removed pack drops out of the list on reload.
                loadData();
            }
        }
    };

    /**
     * Static so the head row can open the maker screen for any fragment passed in.
     */
    public static void openStickerMaker(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), StickerMakeActivity.class));
    }

}
