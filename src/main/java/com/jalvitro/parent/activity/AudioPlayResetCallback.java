/*
 * Puts one audio row back into its idle look when AudioHelper reports that playback has stopped,
 * by showing the idle icon and hiding the playing icon.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class AudioPlayResetCallback implements com.jalvitro.parent.util.AudioHelper.PlaybackListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener clickListener;

    AudioPlayResetCallback(com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener audioPlayClickListener, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.clickListener = audioPlayClickListener;
        this.viewHolder = holder;
    }

    @Override
    public void onPlayStop() {
        // Both visibilities are set, so the row ends up consistent whichever icon was showing
        // before.
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);
    }
}
