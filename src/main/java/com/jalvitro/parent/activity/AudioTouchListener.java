package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

import java.util.Timer;

/**
 * Plays one voice clip on touch. It creates one refresh timer and shares it among the prepared,
 * error and completion listeners.
 */
class AudioTouchListener implements View.OnTouchListener {
   final CreateHomeworkActivity.AudioAdapter adapter;
   final CreateHomeworkActivity aty;
   final int position;
   final CreateHomeworkActivity.AudioAdapter.AudioViewHolder holder;
   
   AudioTouchListener(CreateHomeworkActivity.AudioAdapter audio_adapter, CreateHomeworkActivity createhomeworkactivity, int i, CreateHomeworkActivity.AudioAdapter.AudioViewHolder audioviewholder) {
       adapter = audio_adapter;
       aty = createhomeworkactivity;
       position = i;
       holder = audioviewholder;
   }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
       Timer timer = new Timer();
       v.performClick();
       // The clip is played by its stored file name. The returned true consumes the touch.
       AudioHelper.getInstance(aty.context).playAudio(aty.context, aty.audios.get(position).urlHttp, new PreparedListener(this, timer), new ErrorListener(this, timer), new CompletionListener(this, timer), null);

       return true;
   }

   /** Playback is ready: the animated icon replaces the still one and the list refreshes with the timer. */
   static class PreparedListener implements MediaPlayer.OnPreparedListener {
       final AudioTouchListener owner;
       private final Timer timer;

       PreparedListener(AudioTouchListener owner, Timer timer) {
           this.owner = owner;
           this.timer = timer;
       }

       @Override
       public void onPrepared(MediaPlayer mp) {
           owner.holder.playIcon.setVisibility(View.GONE);
           owner.holder.pauseIcon.setVisibility(View.VISIBLE);
           owner.aty.startSpeakAnimation(owner.holder.pauseIcon, timer);
       }
   }

   /** Playback failed: the timer stops and the still icon comes back. */
   static class ErrorListener implements MediaPlayer.OnErrorListener {
       final AudioTouchListener owner;
       private final Timer timer;

       ErrorListener(AudioTouchListener owner, Timer timer) {
           this.owner = owner;
           this.timer = timer;
       }

       @Override
       public boolean onError(MediaPlayer mp, int what, int extra) {
           timer.cancel();
           owner.holder.playIcon.setVisibility(View.VISIBLE);
           owner.holder.pauseIcon.setVisibility(View.GONE);
           return true;
       }
   }

   /** Playback ended: the timer stops and the still icon comes back. */
   static class CompletionListener implements MediaPlayer.OnCompletionListener {
       final AudioTouchListener owner;
       private final Timer timer;

       CompletionListener(AudioTouchListener owner, Timer timer) {
           this.owner = owner;
           this.timer = timer;
       }

       @Override
       public void onCompletion(MediaPlayer mp) {
           timer.cancel();
           owner.holder.playIcon.setVisibility(View.VISIBLE);
           owner.holder.pauseIcon.setVisibility(View.GONE);
       }
   }
}
