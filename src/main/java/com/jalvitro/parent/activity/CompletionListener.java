/*
 * When a clip finishes playing, stops the refresh timer that PreparedListener started and swaps
 * the row's pause icon back to the play icon.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
   final AudioTouchListener touchListener;
   final Timer timer;
   
   CompletionListener(AudioTouchListener audiotouchlistener, Timer timer) {
       touchListener = audiotouchlistener;
       this.timer = timer;
   }

   @Override
   public void onCompletion(MediaPlayer mediaplayer) {
       timer.cancel();
       touchListener.holder.playIcon.setVisibility(View.VISIBLE);
       touchListener.holder.pauseIcon.setVisibility(View.GONE);
   }
}
