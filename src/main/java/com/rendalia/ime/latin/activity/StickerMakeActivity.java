/*
 * Two buttons both start MyStickerActivity, the pick button with EXTRA_PICK set to true, and the
 * grid of made stickers is rebuilt from EmotionManager's image files on every resume, so stickers
 * made on the other screen appear on return.
 */
package com.rendalia.ime.latin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import com.rendalia.ime.latin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.EmotionManager;
import unnamed.ImageGridAdapter;
import unnamed.ImageItem;

/**
 * The sticker maker: the stickers made from the user's pictures, a button that picks a picture to
 * make another and one that opens the user's sticker packs.
 */
public class StickerMakeActivity extends AppCompatActivity {
    /**
     * Set in onCreate, which always runs before onResume reads it.
     */
    private GridView madeGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_make);
        madeGrid = (GridView) findViewById(R.id.gv_made_stickers);
        findViewById(R.id.btn_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerMakeActivity.this, MyStickerActivity.class)
                        .putExtra(MyStickerActivity.EXTRA_PICK, true));
            }
        });
        findViewById(R.id.btn_my_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerMakeActivity.this, MyStickerActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh list and adapter each time, so files added or removed since the last resume are
        // reflected; an empty file list gives an empty grid.
        List<ImageItem> made = new ArrayList<ImageItem>();
        for (File file : EmotionManager.getInstance().getEmotionImages()) {
            // Each file becomes an item by its absolute path.
            made.add(new ImageItem(file.getAbsolutePath()));
        }
        madeGrid.setAdapter(new ImageGridAdapter(this, made, R.layout.collect_grid_item, null));
    }
}
