/*
 * Toggles an item's tick when its check box is tapped. It keeps the item's selected flag, the
 * check-box image and the activity's selectedFiles in step, then refreshes the done counter.
 */
package com.jalvitro.parent.choisepic;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvitro.parent.R;

class ItemCheckHandler implements ImageGridAdapter.ItemCheckListener {

    final ImageGridActivity activity;

    ItemCheckHandler(ImageGridActivity activity) {
        this.activity=activity;
    }

    public void onCheck(View v, int position, ImageView cb) {

        String path = activity.imageItems.get(position).filePath;

        if (activity.imageItems.get(position).selected) {// 选中的
            activity.imageItems.get(position).selected = false;
            cb.setBackgroundResource(R.drawable.box);
            // Removes by value, so the first equal path in the list is dropped.
            activity.selectedFiles.remove(path);
        } else {
            // Example: with existingCount 3 and 6 ticked, the sum 9 blocks a new tick and shows a
            // toast. Unticking is never blocked.
            if(activity.selectedFiles.size()+ activity.existingCount>=9){
                Toast.makeText(activity.getApplicationContext(),"您只能选择9张图片",Toast.LENGTH_SHORT).show();
                return;
            }
            activity.imageItems.get(position).selected = true;
            cb.setBackgroundResource(R.drawable.checked);
            activity.selectedFiles.add(path);
        }

        activity.updateDoneText();
    }
}
