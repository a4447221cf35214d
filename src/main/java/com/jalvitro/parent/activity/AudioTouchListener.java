/*
 * Plays the voice clip in one audio list row when a touch on that row ends. Each tap creates a new
 * Timer and passes it to the prepared, error and completion listeners. The prepared listener
 * schedules refreshes on that timer, and the other two cancel it.
 */
package com.jalvitro.parent.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

import java.util.Timer;

class AudioTouchListener implements View.OnTouchListener {
   final CreateHomeworkActivity.AudioAdapter adapter;
   final CreateHomeworkActivity aty;
   final int position;
   final CreateHomeworkActivity.AudioAdapter.AudioViewHolder holder;
   
   AudioTouchListener(CreateHomeworkActivity.AudioAdapter audio_adapter, CreateHomeworkActivity createhomeworkactivity, int position, CreateHomeworkActivity.AudioAdapter.AudioViewHolder audioviewholder) {
       adapter = audio_adapter;
       aty = createhomeworkactivity;
       this.position = position;
       holder = audioviewholder;
   }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
       // Every touch event is consumed, but playback starts only on ACTION_UP, so one tap plays
       // the clip once.
       if (event.getActionMasked() != MotionEvent.ACTION_UP) {
           return true;
       }
       Timer timer = new Timer();
       v.performClick();
       // The clip is looked up by this row's position in the activity's audios list and played by
       // its file name.
       AudioHelper.getInstance(aty.context).playAudio(aty.context, aty.audios.get(position).urlHttp, new PreparedListener(this, timer), new ErrorListener(this, timer), new CompletionListener(this, timer), null);

       return true;
   }
}
