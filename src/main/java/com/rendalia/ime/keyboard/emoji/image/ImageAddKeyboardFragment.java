/*
 * Shows the installed and available sticker packages as a horizontal row inside the keyboard, with
 * a preview image and one download-state control per package, and keeps the rows in step with
 * download broadcasts. onCreateView inflates the layout, binds the views, loads EmotionManager's
 * list into an EmojiAdapter, applies the current theme and registers downloadReceiver for six
 * actions; onDestroyView unregisters it. The receiver either reloads the whole list through
 * refreshStickers or finds the holder for one sticker id and changes its controls and progress in
 * place. The two tabs send key codes to keyboardListener, and the manage button opens
 * MainActivity.
 */
package com.rendalia.ime.keyboard.emoji.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.fragment.base.KeyboardFragment;
import com.rendalia.ime.latin.model.RecordDownloadStatus;
import com.mob.skeyboard.R;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BaseListAdapter;
import unnamed.DownloadManager;
import unnamed.DualClickListener;
import unnamed.EmotionManager;
import unnamed.EmotionPackage;
import unnamed.GlideManager;
import unnamed.IaDispatcher;
import unnamed.InnerAdManager;
import unnamed.KeyboardTheme;
import unnamed.AdManager;
import unnamed.PrefsHelper;
import unnamed.SkinIntentHelper;
import unnamed.SkinManager;
import unnamed.StringUtils;
import unnamed.mm;
import unnamed.or;
import unnamed.pc;

/**
 * context and keyboardListener are not declared here and come from KeyboardFragment. The fragment
 * is also the click listener for the two tabs and the manage button that initViews wires up.
 */
public class ImageAddKeyboardFragment extends KeyboardFragment implements View.OnClickListener {

    private static final Logger logger = LoggerFactory.getLogger("ImageAddKeyboardFragment");

    private ViewGroup rootView;
    private RelativeLayout firstTabLayout;
    private RelativeLayout secondTabLayout;
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;

    /**
     * The list last read by refreshStickers. The same list is handed to the adapter, and onClick
     * reads its last entry for the manage button.
     */
    private List<EmotionPackage> stickerList;
    /**
     * Null until the first refreshStickers call, which builds it; later calls reuse it unless
     * reload is true.
     */
    private EmojiAdapter adapter;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    private RelativeLayout headerLayout;

    private TextView manageButton;

    /**
     * Handles the six actions registered in onCreateView, each checked by its own if. Update and
     * removal broadcasts reload the whole list. Download events only touch a row when
     * IaDispatcher.findViewHolder returns a holder for that sticker id.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action.equals("com.mob.skeyboard.EMOTION_UPDATE")) {
                refreshStickers(false);
            }
            // A start event is ignored when EmotionManager already holds a status record for the
            // id. Otherwise showDownloadStart swaps the download button for the action button and
            // resets the bar to 0%.
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_START".equals(action)) {
                String stickerId = SkinIntentHelper.getSkinId(intent);
                RecordDownloadStatus param = EmotionManager.getInstance().getDownloadStatus(stickerId);
                if (param != null) {
                    return;
                }
                showDownloadStart(stickerId);
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS".equals(action)) {
                String stickerId = SkinIntentHelper.getSkinId(intent);
                long countLength = SkinIntentHelper.getTotalSize(intent);
                long downLength = SkinIntentHelper.getDownloadedSize(intent);
                // The sizes are passed as (total, downloaded), the order updateDownloadProgress
                // expects.
                updateDownloadProgress(stickerId, countLength, downLength);
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_FAILED".equals(action)) {
                String stickerId = SkinIntentHelper.getSkinId(intent);
                // Events with no sticker id are dropped. So is a failure for a package whose
                // recorded status is 1, the status bindItem shows with showReadyState.
                if (StringUtils.isEmpty(stickerId)) {
                    return;
                }
                RecordDownloadStatus param = EmotionManager.getInstance().getDownloadStatus(stickerId);
                if (param != null && param.getStatus() == 1) {
                    return;
                }
                boolean isAutoResume = SkinIntentHelper.isCanceled(intent);
                String msg = SkinIntentHelper.getErrorMessage(intent);
                showDownloadFailed(SkinIntentHelper.getSkinId(intent), isAutoResume, msg);
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                // Inner ads switch to the normal type and the row shows its opened label before
                // use_stickere is decided.
                InnerAdManager.getInstance().onAdSwitch(InnerAdManager.AdShowType.TYPE_NORMAL);
                showDownloadSuccess(SkinIntentHelper.getSkinId(intent));
                String clickId = SkinIntentHelper.getSkinId(intent);
                long nowTime = System.currentTimeMillis();
                // These three values are written by the download button's onSecondaryClick, and
                // only when the push flag is on and the package is the sync source.
                long downloadSuccessTime = PrefsHelper.getLong("download_sticker_success");
                String stickerId = PrefsHelper.getString("download_sticker_id");
                String stickerName = PrefsHelper.getString("download_sticker_name");
               logger.debug("name :    ---" + stickerName + " stickerID : " + stickerId);
                // a download started from the push button counts only within five minutes
                if (clickId.equals(stickerId) && (nowTime - downloadSuccessTime) <= 300000L) {
                    // Example: a success 299000 ms after the saved time passes, since 299000 <=
                    // 300000, and the use is recorded. At 301000 ms, or for a different id, the
                    // flag is set to false.
                    PrefsHelper.putBoolean("use_stickere", true);
                    Analytics.tracker.recordUse(stickerId);
                } else {
                    PrefsHelper.putBoolean("use_stickere", false);
                }
            }
            if ("com.mob.skeyboard.EMOTION_REMOVED".equals(action)) {
                refreshStickers(false);
            }
        }
    };


    /**
     * recyclerView must be assigned before refreshStickers runs, because refreshStickers calls
     * setAdapter on it. The horizontal layout manager is attached afterwards, and RecyclerView
     * lays out the rows once both are set.
     */
    private void initViews(ViewGroup rootView) {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.xb);
        firstTabLayout = (RelativeLayout) rootView.findViewById(R.id.xc);
        secondTabLayout = (RelativeLayout) rootView.findViewById(R.id.xe);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.xg);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.xh);
        manageButton = (TextView) rootView.findViewById(R.id.xa);

        refreshStickers(false);

        firstTabLayout.setOnClickListener(this);
        secondTabLayout.setOnClickListener(this);
        manageButton.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
    }

    /**
     * Shows the pause button and cancel hint and hides the percent text. The action button's click
     * handler reads these visibilities to choose its branch, so they also act as the row's state.
     */
    private void showReadyState(EmojiAdapter.ItemViewHolder holder) {
        holder.pauseButton.setVisibility(View.VISIBLE);
        holder.cancelHint.setVisibility(View.VISIBLE);
        holder.percentText.setVisibility(View.GONE);
    }

    /**
     * setProgressBytes(0, 1) gives 100 * 0 / 1 = 0%. A total of 1 is used because a total of 0
     * would leave the bar unchanged.
     */
    private void showDownloadStart(String stickerId) {
        RecyclerView.ViewHolder vh = IaDispatcher.findViewHolder(recyclerView, adapter, stickerId);
        if (vh != null) {
            EmojiAdapter.ItemViewHolder holder = (EmojiAdapter.ItemViewHolder) vh;
            holder.downloadButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.setProgressBytes(0, 1);
        }
    }

    /**
     * The arguments are taken as (total, downloaded), but setProgressBytes wants (downloaded,
     * total). Example: 512 of 2048 bytes gives 100 * 512 / 2048 = 25%.
     */
    private void updateDownloadProgress(String stickerId, long countLength, long downLength) {
        RecyclerView.ViewHolder vh = IaDispatcher.findViewHolder(recyclerView, adapter, stickerId);
        if (vh != null) {
            EmojiAdapter.ItemViewHolder holder = (EmojiAdapter.ItemViewHolder) vh;
            holder.setProgressBytes(downLength, countLength);
        }
    }

    /**
     * Puts the row back to the not-downloaded look: the download button is shown and the action
     * button is hidden.
     */
    private void showDownloadFailed(String stickerId, boolean isAutoResume, String errorMsg) {
        RecyclerView.ViewHolder vh = IaDispatcher.findViewHolder(recyclerView, adapter, stickerId);
        if (vh != null) {
            EmojiAdapter.ItemViewHolder holder = (EmojiAdapter.ItemViewHolder) vh;
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rereads EmotionManager's list on every call. A new adapter is built only when none exists or
     * reload is true. Otherwise the existing adapter gets the list and redraws every row. Every
     * call in this class passes false, so only the first call builds an adapter.
     */
    private void refreshStickers(boolean reload) {
        stickerList = EmotionManager.getInstance().getEmotions();
        if (adapter == null || reload) {
            adapter = new EmojiAdapter(MainApp.getInstance(), stickerList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(stickerList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The reverse of showReadyState: the percent text is shown and the pause controls are hidden.
     */
    private void showIdleState(EmojiAdapter.ItemViewHolder holder) {
        holder.pauseButton.setVisibility(View.GONE);
        holder.cancelHint.setVisibility(View.GONE);
        holder.percentText.setVisibility(View.VISIBLE);
    }

    private void showDownloadSuccess(String stickerID) {
        // Casting a null result gives null, so the check below still covers rows that have no
        // holder.
        EmojiAdapter.ItemViewHolder holder = (EmojiAdapter.ItemViewHolder) IaDispatcher.findViewHolder(recyclerView, adapter, stickerID);
        if (holder != null) {
            holder.actionButton.setVisibility(View.GONE);
            holder.openedLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTheme(@NonNull KeyboardTheme theme) {
        final Resources resources = MainApp.getInstance().getResources();
        final Map<Integer, Integer> indexColorMap = SkinManager.getColorMap(theme);
        boolean isBgImage = SkinManager.hasBackgroundImage(theme);
        boolean hasSystemBgImage = theme.backgroundImage != null;

        @ColorInt int mainTextColor;
        if (isBgImage || hasSystemBgImage) {
            mainTextColor = theme.color;
        } else {
            mainTextColor = resources.getColor(SkinManager.resolveColor(indexColorMap, R.color.cc));
        }

        if (theme.accentColor != 0) {
            @ColorInt int accentColor = theme.accentColor;

        } else {
            resources.getColor(SkinManager.resolveColor(indexColorMap, R.color.cw));

        }

        manageButton.setTextColor(theme.textColor);
        manageButton.setBackgroundColor(theme.color);

        headerLayout.setBackgroundColor(theme.color);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the three view ids that initViews registered.
        switch (v.getId()) {
            case R.id.xa:
                // The id of the last package in the list is stored with setSyncState(true, ...).
                // With a null or empty list this is skipped and only MainActivity is opened.
                if (stickerList != null && stickerList.size() > 0) {
                    EmotionPackage lastInfo = stickerList.get(stickerList.size() - 1);
                    String latestId = lastInfo.getId();
                    EmotionManager.getInstance().setSyncState(true, latestId);
                }
                MainActivity.launch(MainApp.getInstance(), 1);
                break;
            case R.id.xc:
                // The tabs don't switch views here. Each sends a key code to the IME through
                // keyboardListener.
                keyboardListener.onCodeInput(LatinIME.CODE_STICKER_PICKER, -1, -1, false);
                break;
            case R.id.xe:
                keyboardListener.onCodeInput(LatinIME.CODE_BACK_TO_KEYS, -1, -1, false);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks up its views under rootView, so it must follow the inflate. The receiver
        // is registered last, after recyclerView and adapter are set, because its handlers use
        // both.
        rootView = (ViewGroup) inflater.inflate(R.layout.dv, container, false);
        bindRootView(rootView);
        initViews(rootView);
        refreshTheme(SkinManager.getInstance().getCurrentTheme());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mob.skeyboard.EMOTION_UPDATE");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_START");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        intentFilter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");
        intentFilter.addAction("com.mob.skeyboard.EMOTION_REMOVED");
        AppUtils.safeRegisterReceiver(MainApp.getInstance(), downloadReceiver, intentFilter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.unregisterReceiver(MainApp.getInstance(), downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTheme(SkinManager.getInstance().getCurrentTheme());
    }

    /**
     * A non-static inner class, so its bind code can call the fragment's showReadyState and
     * showIdleState. It holds the list by reference, and updateItems swaps the list without
     * notifying, so callers must call notifyDataSetChanged as refreshStickers does.
     */
    class EmojiAdapter extends BaseListAdapter {
        private List<EmotionPackage> items;
        private Context context;

        private EmojiAdapter(Context context, List<EmotionPackage> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Every row is inflated from the same layout with the application context, so the
            // adapter has a single view type.
            View itemView = LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.bd, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public EmotionPackage getItem(int position) {
            // position must lie in 0 to getItemCount() - 1.
            return items.get(position);
        }

        /**
         * Sets the preview image, makes exactly one of the four controls (action, download,
         * remove, opened) visible according to the state, then sets all three click listeners
         * again. The listeners are replaced on every bind so a recycled row acts on its current
         * item.
         */
        public void bindItem(final ItemViewHolder holder, int position) {
            final EmotionPackage item = getItem(position);
            // A recycled holder keeps the image and tag of its previous item. So the image stays
            // visible only when the tag matches this item's URL, and otherwise stays hidden until
            // the preload callback sets the image and tag. The URL the row waits for is kept under
            // glide_url_id, so a load for the row's previous item that ends late is dropped.
            if (holder.imageView.getTag() != null
                    && item.getDescImgUrl() != null && item.getDescImgUrl().equals(holder.imageView.getTag().toString())) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            holder.imageView.setTag(R.id.glide_url_id, item.getDescImgUrl());
            if (item.getDescImgUrl() != null) {
                GlideManager.getInstance().load(MainApp.getInstance(), item.getDescImgUrl(), new pc<mm>() {
                    @Override
                    public void a(mm result, or loadInfo) {
                        if (!item.getDescImgUrl().equals(holder.imageView.getTag(R.id.glide_url_id))) {
                            return;
                        }
                        holder.imageView.setImageDrawable(result);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setTag(item.getDescImgUrl());
                    }
                });
            }
            // The state is checked in this order: EmotionManager.isDownloaded for the id, then a
            // recorded status of 1, then the item's own isDownloaded and isAdded flags.
            RecordDownloadStatus param = EmotionManager.getInstance().getDownloadStatus(item.getId());
            if (EmotionManager.isDownloaded(item.getId())) {
                long countLength = item.getLength();
                // The bytes written so far, against the package length as the total. They are only
                // used when no download status is recorded.
                long currentLength = DownloadManager.getInstance().getProgress(EmotionManager.getEmotionKey(item.getId()));
                if (param != null) {
                    // Example for the else branch: 300 of 1200 bytes gives 25%. A package length
                    // of 0 leaves the bar as the recycled row had it.
                    holder.setPercent(param.getDownloadPercent());
                } else {
                    holder.setProgressBytes(currentLength, countLength);
                }
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.openedLabel.setVisibility(View.GONE);
                // The action button is shown with the percent text, and the pause controls are
                // hidden.
                showIdleState(holder);
            } else if (param != null && param.getStatus() == 1) {
                holder.setPercent(param.getDownloadPercent());
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.openedLabel.setVisibility(View.GONE);
                showReadyState(holder);
            } else {
                // A downloaded package shows the remove button until it is added, and the opened
                // label after that. A package that is not downloaded shows only the download
                // button.
                if (item.isDownloaded()) {
                    if (!item.isAdded()) {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.VISIBLE);
                        holder.openedLabel.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.GONE);
                        holder.openedLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setVisibility(View.GONE);
                    holder.openedLabel.setVisibility(View.GONE);
                }


            }

            // onPrimaryClick only logs the click. The download request, the source preference and
            // the push bookkeeping all happen in onSecondaryClick.
            holder.downloadButton.setOnClickListener(new DualClickListener(MainApp.getInstance()) {
                @Override
                public void onPrimaryClick(View v) {
                    Analytics.Sticker.logDownloadClick(item.getId());
                }

                @Override
                public void onSecondaryClick(View v) {
                    EmotionManager.getInstance().downloadEmotionById(item.getId());
                    // The preference key is built per package id, so each package records
                    // separately that its download came from the keyboard.
                    PrefsHelper.putString("PREF_KEY_DOWNLOAD_TYPE_" + item.getId(), "keyboard");
                    AdManager.getInstance().startRewardedAd(MainApp.getInstance(),true, 4,item.getId());
                    // The download_sticker_* values are saved only when the push flag is on and
                    // this package is the sync source. In every other case the push flag is
                    // cleared, so later taps record nothing until the flag is set again.
                    if (PrefsHelper.getBoolean("push_sticker_down_btn") &&  item.getId().equals(EmotionManager.getInstance().getSyncSource())){
                        PrefsHelper.putLong("download_sticker_success",System.currentTimeMillis());
                        PrefsHelper.putString("download_sticker_id", item.getId());
                        PrefsHelper.putString("download_sticker_name", item.getName());
                        Analytics.Sticker.logPushDownload(item.getId());
                    }else {
                        PrefsHelper.putBoolean("push_sticker_down_btn", false);
                    }
                }
            });

            holder.removeButton.setOnClickListener(new DualClickListener(MainApp.getInstance()) {
                @Override
                public void onPrimaryClick(View v) {
                    Analytics.Sticker.logDownloadClick(item.getId());
                }

                @Override
                public void onSecondaryClick(View v) {
                    // The same request the download button makes, without the preference writes or
                    // the rewarded ad.
                    EmotionManager.getInstance().downloadEmotionById(item.getId());
                }
            });

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The control that is visible decides the action. With the percent text shown,
                    // startDownload is called with the bar's current progress, but only when the
                    // package length is nonzero, and the row switches to the pause controls. With
                    // the pause controls shown and a status recorded, the row shows that percent,
                    // downloadEmotionById is called, and the row switches back to the percent
                    // text.
                    if (holder.percentText.getVisibility() == View.VISIBLE) {
                        if (item.getLength() != 0) {
                            int progress = holder.progressBar.getProgress();
                            EmotionManager.getInstance().startDownload(item, progress);
                            showReadyState(holder);
                        }
                    } else if (holder.pauseButton.getVisibility() == View.VISIBLE) {
                        RecordDownloadStatus param = EmotionManager.getInstance().getDownloadStatus(item.getId());
                        if (param != null) {
                            holder.setPercent(param.getDownloadPercent());
                            EmotionManager.getInstance().downloadEmotionById(item.getId());
                            showIdleState(holder);
                        }
                    }
                }
            });


        }

        public void updateItems(List<EmotionPackage> items) {
            // Replaces the reference only; rows are not redrawn until notifyDataSetChanged is
            // called.
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns ItemViewHolder instances.
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Caches the row's child views once, so binding does no lookups. Any of them may be null
         * if the layout lacks the id, and the two progress setters guard against that.
         */
        class ItemViewHolder extends BaseListAdapter.ViewHolder {
            private ImageView imageView;
            private View downloadButton;
            private View openedLabel;
            private View actionButton;
            private View removeButton;
            private TextView percentText;
            private ProgressBar progressBar;
            private View pauseButton;
            private View cancelHint;

            public ItemViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.ok);
                downloadButton = itemView.findViewById(R.id.or);
                openedLabel = itemView.findViewById(R.id.ov);
                actionButton = itemView.findViewById(R.id.om);
                removeButton = itemView.findViewById(R.id.ot);
                percentText = (TextView) itemView.findViewById(R.id.oo);
                progressBar = (ProgressBar) itemView.findViewById(R.id.on);
                pauseButton = itemView.findViewById(R.id.op);
                cancelHint = itemView.findViewById(R.id.oq);
            }

            /**
             * Does nothing if the bar or the text is missing. The value is used as given, with no
             * clamping.
             */
            public void setPercent(int percent) {
                if (progressBar != null && percentText != null) {
                    progressBar.setProgress(percent);
                    percentText.setText(percent + "%");
                }
            }

            /**
             * 100 * current is computed in long before dividing, so large byte counts don't
             * overflow an int. The result is truncated, so 999 of 1000 shows 99%. A total of 0
             * leaves the row unchanged instead of dividing by zero.
             */
            public void setProgressBytes(long current, long total) {
                if (progressBar != null && percentText != null && total != 0) {
                    int percent = (int) (100 * current / total);
                    progressBar.setProgress(percent);
                    percentText.setText(percent + "%");
                }
            }
        }
    }
}
