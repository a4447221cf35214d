/*
 * On a playback error, cancels the shared refresh timer and restores the row's play icon.
 * Returning true tells MediaPlayer the error is handled, so no completion callback follows.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Timer;

class ErrorListener implements MediaPlayer.OnErrorListener {
   final AudioTouchListener touchListener;
   final Timer timer;
   
   ErrorListener(AudioTouchListener audiotouchlistener, Timer timer) {
       touchListener = audiotouchlistener;
       this.timer = timer;
   }

   @Override
   public boolean onError(MediaPlayer mediaplayer, int i, int j) {
       timer.cancel();
       touchListener.holder.playIcon.setVisibility(View.VISIBLE);
       touchListener.holder.pauseIcon.setVisibility(View.GONE);
       return true;
   }
}
