/*
 * Builds preconfigured view animations: a rotation about the view's own centre and a short
 * repeating translation, both measured relative to the animated view's own size. Each animation
 * keeps its end state (fillAfter) and is started before it is returned, so the caller only has to
 * attach it to a view.
 */
package com.jalvitro.parent.util;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	public RotateAnimation createRotateAnimation(float from, float to, int duration, int repeatCount){
		RotateAnimation rotateAnimation = new RotateAnimation(from,to,
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(repeatCount);
		rotateAnimation.start();
		return rotateAnimation;
	}
	
	public TranslateAnimation createTranslateAnimation(float from, float to){
		// The x axis runs from `from` to from + 0.1 and the y axis from `to` to to + 0.1, all as
		// fractions of the view's own size; with from = 0 and to = 0 the view drifts 10% of its
		// width right and 10% of its height down over 500 ms, then repeats 100 more times.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
				Animation.RELATIVE_TO_SELF, from + 0.1f, 
				Animation.RELATIVE_TO_SELF, to, 
				Animation.RELATIVE_TO_SELF, to + 0.1f );
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		translateAnimation.setRepeatCount(100);
		translateAnimation.start();
		return translateAnimation;
	}
}
