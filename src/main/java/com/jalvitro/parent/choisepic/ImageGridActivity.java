/*
 * Screen that shows the pictures found by MediaImageLoader in a grid. The user ticks up to nine in
 * total, counting pictures the caller already holds, and the ticked file paths are returned.
 * initViews wires the title bar, reads the launch intent and scans media through loadImages, then
 * builds the BitmapCache and ImageGridAdapter. Ticks go through ItemCheckHandler, which edits
 * imageItems and selectedFiles held here, and the done control returns the result via
 * submitSelection.
 */
package com.jalvitro.parent.choisepic;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends BaseActivity {

	private BitmapCache bitmapCache;
    private GridView gridView;
    private ImageGridAdapter adapter;

    /**
     * This is the MediaImageLoader singleton's own list object, so a later scan clears and refills
     * it.
     */
    List<ImageItem> imageItems;
    /**
     * File paths in tick order. existingCount, read from the launch extra "size", counts toward
     * the same nine-picture limit.
     */
    ArrayList<String> selectedFiles = new ArrayList<String>();

    private TextView doneText;
    private int resultCode;
    int existingCount;

    ImageGridAdapter.ItemCheckListener itemClickListener = new ItemCheckHandler(
            ImageGridActivity.this);

    public void loadImages() {
        Intent intent = getIntent();
        // The launch intent's flags are reused as the result code passed to setResult.
        resultCode = intent.getFlags();
        existingCount = intent.getIntExtra("size", 0);
        imageItems = MediaImageLoader.getInstance(getApplicationContext())
                .scanImages();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_piclist);

        findViewById(R.id.ll_back).setOnClickListener(
                new BackClickListener(ImageGridActivity.this));
        ((TextView)findViewById(R.id.tv_title)).setText("图片");

        doneText = (TextView)findViewById(R.id.tv_title_right);
        doneText.setVisibility(View.VISIBLE);
        doneText.setOnClickListener(new DoneClickListener(ImageGridActivity.this));

        // Must run before updateDoneText and before the adapter is built, since both read the
        // state it sets.
        loadImages();
        updateDoneText();

        bitmapCache = new BitmapCache(ImageGridActivity.this);

        gridView = (GridView) findViewById(R.id.gv_pics);
        adapter = new ImageGridAdapter(bitmapCache, ImageGridActivity.this,
                imageItems, itemClickListener);
        gridView.setAdapter(adapter);
    }

    public void updateDoneText() {
        // Example: 2 ticked here with existingCount 3 shows 5 out of 9.
        doneText.setText("完成[" + (selectedFiles.size() + existingCount) + "/9]");
    }

    public void submitSelection() {
        Intent data = new Intent();
        data.putStringArrayListExtra("files", selectedFiles);
        // resetAndFinish then clears the bitmap cache and unticks every item.
        setResult(resultCode, data);
        resetAndFinish();
    }

    public void resetAndFinish() {
        bitmapCache.clearCache();
        finish();

        // to reset image selected states
        for (int i = 0; i < imageItems.size(); i++) {
            imageItems.get(i).selected = false;
        }
    }
}
