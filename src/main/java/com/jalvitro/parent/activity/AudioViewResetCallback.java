/*
 * Restores one audio row to idle when AudioHelper reports that playback has stopped. It is built
 * from the adapter itself rather than from a click listener.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class AudioViewResetCallback implements com.jalvitro.parent.util.AudioHelper.PlaybackListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    /**
     * Only stored at construction; onPlayStop touches nothing but the view holder.
     */
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioViewResetCallback(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.adapterHolderOwner = adapter;
        this.viewHolder = holder;
    }

    @Override
    public void onPlayStop() {
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);
    }
}
