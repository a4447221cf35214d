/*
 * Item click listener for the system message picture grid. It hides the keyboard first. The slot
 * after the last picture opens the add-picture popup, and any other slot opens the big-picture
 * viewer from the last recorded touch point.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.widget.AdapterView;

class SysMessageItemClickListener implements AdapterView.OnItemClickListener {
    final CreateSysMessageActivity activity;

    SysMessageItemClickListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.dimensionUtil.hideKeyboard(this.activity);
        // With 2 pictures, position 2 is the add slot, while positions 0 and 1 open those
        // pictures.
        if (position == this.activity.picList.size()) {
            this.activity.showAddPicPopup();
        } else {
            this.activity.showBigPic(this.activity.pivotX, this.activity.pivotY, this.activity.picList, position);
        }
    }
}
