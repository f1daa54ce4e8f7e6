/*
 * Builds the sticker picker panel as titled rows, each a horizontally scrolling strip of tappable
 * cells. The rows are, in order: one per installed emoji package, the user's own stickers, the
 * composed stickers, and the message categories. A recent row is filled from the database history.
 * A tap commits the item through EmotionManager into LatinIME's editor, records the use, and
 * rebuilds the recent row so the item shows there at once. The keys button sends
 * CODE_BACK_TO_KEYS, and LatinIME answers by closing this panel.
 */
package com.rendalia.ime.keyboard.emoji.image;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.base.KeyboardFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import unnamed.ComposedEmotion;
import unnamed.CustomEmotion;
import unnamed.DbManager;
import unnamed.EmojiContent;
import unnamed.EmojiHistory;
import unnamed.EmojiPack;
import unnamed.EmojiPackage;
import unnamed.EmotionManager;
import unnamed.EmotionPackage;
import unnamed.ImageHistory;
import unnamed.KeyboardTheme;
import unnamed.MimeUtils;
import unnamed.StringUtils;

/**
 * The sticker picker (code -33): a row of the recent ones, the stickers of each added pack, the
 * user's own (custom emotions, made and composed files), the composed stickers and EmojiPack's
 * messages by category. A tap sends the item into the editor through EmotionManager and records
 * it in the history; ABC goes back to the keys.
 */
public class StickerPickerFragment extends KeyboardFragment {
    /**
     * This limit applies to each history table on its own, so the recent row can show up to 10
     * pictures plus up to 10 messages.
     */
    private static final int RECENT_MAX = 10;

    private LinearLayout rows;
    private LinearLayout recentRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_sticker_picker, container, false);
        // rows and recentRow must be found before any addRow or showRecent call below, because
        // both add views to them.
        bindRootView(rootView);
        rows = (LinearLayout) rootView.findViewById(R.id.picker_rows);
        recentRow = (LinearLayout) rootView.findViewById(R.id.picker_recent);
        rootView.findViewById(R.id.picker_keys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardListener.onCodeInput(LatinIME.CODE_BACK_TO_KEYS, -1, -1, false);
            }
        });

        EmotionManager em = EmotionManager.getInstance();
        for (EmojiPackage pkg : em.getEmojiPackages()) {
            // A package that has no matching EmotionPackage is titled with its raw id instead of a
            // name.
            EmotionPackage pack = em.getEmotionById(pkg.getId());
            LinearLayout row = addRow(pack != null ? pack.getName() : pkg.getId());
            for (String path : pkg.getImagePaths()) {
                addFile(row, pkg.getId(), new File(path));
            }
        }
        LinearLayout own = addRow(context.getString(R.string.sticker_my_stickers));
        for (CustomEmotion ce : em.getCustomEmotions()) {
            // Only downloaded custom emotions are added, so a cell is never built for an emotion
            // whose file is not yet on the device.
            if (ce.isDownloaded()) {
                addFile(own, ce.getId(), new File(ce.getLocalPath()));
            }
        }
        // Loose images and composed files use their file name as the id handed to sendFile.
        for (File file : em.getEmotionImages()) {
            addFile(own, file.getName(), file);
        }
        for (File file : em.getComposedFiles()) {
            addFile(own, file.getName(), file);
        }
        List<ComposedEmotion> composed = em.getComposedEmotions();
        // The composed row is left out when there is nothing in it, while every category row below
        // is added even when empty.
        if (!composed.isEmpty()) {
            LinearLayout row = addRow(context.getString(R.string.picker_composed));
            for (ComposedEmotion ce : composed) {
                addComposed(row, ce.getId(), ce.getName());
            }
        }
        String[] names = context.getResources().getStringArray(R.array.picker_categories);
        for (EmojiPack.EmojiCategory category : EmojiPack.categories) {
            // The string array must hold a title for each category ordinal, or the lookup throws
            // ArrayIndexOutOfBoundsException.
            LinearLayout row = addRow(names[category.ordinal()]);
            for (String message : EmojiPack.getMessages(category)) {
                addMessage(row, message);
            }
        }
        showRecent();
        return rootView;
    }

    /**
     * The picker keeps its layout's colours.
     */
    @Override
    protected void applyTheme(@NonNull KeyboardTheme theme) {
    }

    private static DbUtils db() {
        return DbManager.getInstance().getDbUtils();
    }

    /**
     * The recent files (those still on the device) and composed stickers, then the recent messages.
     */
    private void showRecent() {
        // The row is cleared first, because every send calls this method again and would otherwise
        // add duplicate cells.
        recentRow.removeAllViews();
        for (ImageHistory h : ImageHistory.loadRecent(db(), RECENT_MAX)) {
            // An empty local path marks a composed sticker, which matches sendComposed recording
            // "" as its path. A file entry whose file has since been deleted is skipped rather
            // than shown empty.
            if (StringUtils.isEmpty(h.getLocalPath())) {
                addComposed(recentRow, h.getItemId(), h.getName());
            } else if (new File(h.getLocalPath()).isFile()) {
                addFile(recentRow, h.getItemId(), new File(h.getLocalPath()));
            }
        }
        for (EmojiHistory h : EmojiHistory.loadRecent(db(), RECENT_MAX)) {
            for (EmojiPack.EmojiCategory category : EmojiPack.categories) {
                for (String message : EmojiPack.getMessages(category)) {
                    // The history keeps only a hash, so every message in every category is
                    // scanned. Each message whose hashCode equals the stored code is added, once
                    // for each category that lists it.
                    if (message.hashCode() == h.getCode()) {
                        addMessage(recentRow, message);
                    }
                }
            }
        }
    }

    /**
     * Each row is a title TextView followed by a HorizontalScrollView that wraps the returned
     * LinearLayout, and both are appended to the end of rows.
     */
    private LinearLayout addRow(String title) {
        TextView header = new TextView(context);
        header.setText(title);
        rows.addView(header);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        scroll.addView(row);
        rows.addView(scroll);
        return row;
    }

    private void addCell(LinearLayout row, View cell, String tag, int size, View.OnClickListener listener) {
        cell.setTag(tag);
        cell.setPadding(8, 8, 8, 8);
        cell.setOnClickListener(listener);
        // The padding is 8 raw pixels, not scaled by density; the size sets both width and height.
        row.addView(cell, size, size);
    }

    private void addFile(LinearLayout row, final String id, final File file) {
        ImageView cell = new ImageView(context);
        // A decode failure leaves the cell without a picture but still tappable, since
        // BitmapFactory returns null rather than throwing. A read failure is ignored.
        try (InputStream in = new FileInputStream(file)) {
            cell.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // the cell stays empty
        }
        // 64 dp converted to pixels; at density 2.0 the cell is 128 by 128 pixels.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        addCell(row, cell, file.getPath(), size, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFile(id, file);
            }
        });
    }

    private void addMessage(LinearLayout row, final String message) {
        TextView cell = new TextView(context);
        cell.setText(message);
        addCell(row, cell, message, ViewGroup.LayoutParams.WRAP_CONTENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(message);
            }
        });
    }

    private void addComposed(LinearLayout row, final String id, final String name) {
        TextView cell = new TextView(context);
        cell.setText(name);
        addCell(row, cell, name, ViewGroup.LayoutParams.WRAP_CONTENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComposed(id, name);
            }
        });
    }

    /**
     * A GIF goes as it is; other pictures are made into a video first.
     */
    private void sendFile(String id, File file) {
        EmotionManager em = EmotionManager.getInstance();
        LatinIME ime = LatinIME.getInstance();
        // MimeUtils decides this from the path alone; a GIF is committed straight away, and
        // anything else goes through the asynchronous commit with a CommitRequest.
        if (MimeUtils.matches(file.getPath(), "image/gif")) {
            em.commitCustomFile(id, ime, file);
        } else {
            em.commitEmojiAsync(id, ime, new EmotionManager.CommitRequest(file));
        }
        // The use is recorded right after the commit call, without waiting for the asynchronous
        // path to finish.
        ImageHistory.recordUse(db(), file.getPath(), file.getName(), id, file.getName());
        showRecent();
    }

    /**
     * A message goes on its own line; its history row holds its hash code.
     */
    private void sendMessage(String message) {
        LatinIME ime = LatinIME.getInstance();
        EmotionManager.getInstance().commitEmoji(ime, ime, new EmojiContent(message, 2));
        // Storing message.hashCode() is what lets showRecent find the text again by scanning the
        // categories.
        EmojiHistory.recordUse(db(), message.hashCode());
        showRecent();
    }

    private void sendComposed(String id, String name) {
        LatinIME ime = LatinIME.getInstance();
        EmotionManager.getInstance().commitComposedEmoji(ime, ime, new EmojiContent(name, 0));
        // The empty path is what makes showRecent rebuild this entry with addComposed.
        ImageHistory.recordUse(db(), "", id, id, name);
        showRecent();
    }
}
