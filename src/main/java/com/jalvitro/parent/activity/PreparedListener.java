/*
 * Once the player is prepared, shows the row's pause icon in place of the play icon and starts the
 * looping speaking animation on it. That animation also schedules list refreshes on the timer
 * shared with the other listeners.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
   final AudioTouchListener touchListener;
   final Timer timer;
   
   PreparedListener(AudioTouchListener audiotouchlistener, Timer timer) {
       touchListener = audiotouchlistener;
       this.timer = timer;
   }

   @Override
   public void onPrepared(MediaPlayer mediaplayer) {
       touchListener.holder.playIcon.setVisibility(View.GONE);
       touchListener.holder.pauseIcon.setVisibility(View.VISIBLE);
       touchListener.aty.startSpeakAnimation(touchListener.holder.pauseIcon, timer);
   }
}
