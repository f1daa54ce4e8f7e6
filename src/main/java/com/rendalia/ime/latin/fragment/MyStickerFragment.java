/*
 * Shows the user's sticker packages in a grid, each with its name, icon, download count and a
 * delete button. refreshList reads every package from EmotionManager, filters them through
 * SkinIntentHelper, sorts them and gives the result to a single StickerAdapter, which it creates
 * on the first call and refills after that. A receiver registered on the activity in onCreate, and
 * unregistered in onDestroy, calls refreshList when the update or download-success action arrives.
 * A delete asks for confirmation in a TipDialog, then removes the package and refreshes.
 * refreshList writes to stickerGrid, so it relies on onCreateView having set the grid.
 */
package com.rendalia.ime.latin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

import java.util.List;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.BaseGridAdapter;
import unnamed.EmotionManager;
import unnamed.EmotionPackage;
import unnamed.GlideManager;
import unnamed.SkinIntentHelper;
import unnamed.TipDialog;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyStickerFragment extends Fragment {

    /**
     * Set from the inflated layout in onCreateView; refreshList attaches the adapter to it on
     * every call.
     */
    GridView stickerGrid;
    /**
     * Created once, by the first refreshList call, and then given each new list, so the grid keeps
     * the same adapter object.
     */
    private StickerAdapter stickerAdapter;

    /**
     * Of the five actions in onCreate's filter, only update and download-success lead to work
     * here; start, progress and failed are received and ignored.
     */
    private BroadcastReceiver emotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.mob.skeyboard.EMOTION_UPDATE")) {
                refreshList();
            }
            if ("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                // The id read from the intent is passed on, but onDownloadSuccess ignores it and
                // rebuilds the whole list.
                onDownloadSuccess(SkinIntentHelper.getSkinId(intent));
            }
        }
    };

    public static MyStickerFragment newInstance(Bundle bundle) {
        MyStickerFragment fragment = new MyStickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each refresh runs the full pipeline: all packages, then the filter, then the sort. A package
     * removed from EmotionManager therefore drops out of the grid on the next call.
     */
    private void refreshList() {
        List<EmotionPackage> emos = EmotionManager.getInstance().getEmotions();
        List<EmotionPackage> resultEmo = SkinIntentHelper.filterEmotions(emos);
        resultEmo = EmotionManager.getInstance().sortEmotions(resultEmo);

        if (stickerAdapter == null) {
            // Built on the application context rather than the activity, so the adapter does not
            // hold on to the activity.
            stickerAdapter = new StickerAdapter(getActivity().getApplicationContext(), resultEmo);
        } else {
            stickerAdapter.setEmotions(resultEmo);
        }
        // Setting the adapter again on every call makes the grid rebind all cells from the
        // adapter's current list.
        stickerGrid.setAdapter(stickerAdapter);
    }

    private void onDownloadSuccess(String emoid) {
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mob.skeyboard.EMOTION_UPDATE");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_START");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        filter.addAction("com.mob.skeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");

        // Registered on the activity; onDestroy unregisters the same receiver from the same
        // activity, so the two calls must stay paired.
        AppUtils.safeRegisterReceiver(getActivity(),emotionReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_sticker,container,false);
        stickerGrid = (GridView) view.findViewById(R.id.gv_recommended_stickers);

        refreshList();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.unregisterReceiver(getActivity(), emotionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Grid adapter over EmotionPackage rows, all using one item layout. onCreateHolder looks up
     * the views of a new cell once, and onBindHolder fills them for each package.
     */
    class StickerAdapter extends BaseGridAdapter<EmotionPackage,StickerAdapter.StickerViewHolder> {

        protected StickerAdapter(Context context, List<EmotionPackage> emos) {
            super(context, emos, R.layout.adapter_recommend_mysticker);
        }

        class StickerViewHolder {
            private TextView nameText;
            private ImageView icon;
            private ImageView deleteButton;
            private TextView downloadCount;
        }

        @Override
        public StickerViewHolder onCreateHolder(View view) {
            StickerViewHolder viewHolder = new StickerViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.recommend_sticker_name);
            viewHolder.downloadCount = (TextView) view.findViewById(R.id.recommend_sticker_down_num);
            viewHolder.icon = (ImageView) view.findViewById(R.id.recommend_sticker_icon);
            viewHolder.deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
            return viewHolder;
        }

        @Override
        public void onBindHolder(StickerViewHolder viewHolder, final EmotionPackage emotion) {
            viewHolder.nameText.setText(emotion.getName());
            // The fragment is passed as the load owner along with the package's description image
            // URL.
            GlideManager.getInstance().load(MyStickerFragment.this, emotion.getDescImgUrl(), viewHolder.icon);

            // Counts under 1000 are shown as they are; larger counts use whole thousands. For
            // example 999 shows "999", 1000 shows "1k", and 2500 shows "2k" because integer
            // division drops the remainder.
            int downLoad = emotion.getLocalDownloads();
            if(downLoad < 1000){
                viewHolder.downloadCount.setText(""+downLoad);
            } else {
                viewHolder.downloadCount.setText(downLoad/1000+"k");
            }

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete tap is recorded before confirmation; a confirmed delete is
                    // recorded again separately.
                    Analytics.instance.onStickerDelete(emotion.getId());
                    final TipDialog tipDialog = new TipDialog(MyStickerFragment.this.getActivity());
                    tipDialog.setTitle(R.string.lbl_tips);
                    tipDialog.setMessage(R.string.lbl_confirm_del);
                    tipDialog.setPositiveButton(R.string.lbl_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                            Analytics.instance.onStickerDeleteConfirm(emotion.getId());
                            // The package is removed by id before refreshList runs, so the re-read
                            // list no longer contains it. Cancel only closes the dialog and
                            // changes nothing.
                            EmotionManager.getInstance().removeEmotion(emotion.getId());
                            refreshList();
                        }
                    });
                    tipDialog.setNegativeButton(R.string.lbl_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
                    tipDialog.show();

                }
            });
        }
    }
}
