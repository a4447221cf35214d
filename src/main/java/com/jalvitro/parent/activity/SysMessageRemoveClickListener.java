/*
 * Remove button listener for the system message picture grid. It drops the picture at its bound
 * position from picList and refreshes picAdapter.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class SysMessageRemoveClickListener implements View.OnClickListener {
    final CreateSysMessageActivity.SysMessageImagePanel owner;
    private final int position;

    SysMessageRemoveClickListener(CreateSysMessageActivity.SysMessageImagePanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Positions at or past the current size, left stale by earlier removals, are ignored.
        if (this.position < this.owner.activity.picList.size()) {
            this.owner.activity.picList.remove(this.position);
            this.owner.activity.picAdapter.notifyDataSetChanged();
        }
    }
}
