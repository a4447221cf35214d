/*
 * Pans and pinch-zooms an ImageView by editing its image matrix from touch events, and reports
 * short taps to an OnTapListener. The first ACTION_DOWN records the matrix as the baseline that
 * later scale and offset checks compare against. One finger drags only while zoomed past the
 * baseline, two fingers scale about their midpoint, and lifting restores or re-clamps the image.
 * Each step also tells the parent whether it may intercept, so a scrolling container can take over
 * at an edge.
 */
package com.jalvitro.parent.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalvitro.parent.util.AndroidUtil;

public class ZoomImageView extends ImageView {

	public interface OnTapListener {
		public void onTap();
	}

	private final int MODE_NONE = 0;
	private final int MODE_DRAG = 1;
	private final int MODE_ZOOM = 2;

	private int mode = MODE_NONE;

	private float oldDistance = 0f;

	private boolean clickPending = false;

	private OnTapListener tapListener;

	/**
	 * Baseline matrix values: indexes 0 and 4 are the X and Y scale, 2 and 5 the X and Y
	 * translation.
	 */
	private float[] initialValues = new float[9];;

	private boolean initialized = false;

	private Matrix currentMatrix = new Matrix();

	/**
	 * Matrix at the start of the current drag or pinch; each move rebuilds currentMatrix from it.
	 */
	private Matrix savedMatrix = new Matrix();

	private PointF startPoint = new PointF();

	private PointF midPoint = new PointF();

	private float[] currentValues = new float[9];

	private int screenWidth;
	
	private int screenHeight;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor sets tapListener and the screen size used for clamping; with the
	 * others both screen fields stay 0.
	 */
	public ZoomImageView(Activity context, OnTapListener tapListener) {
		super(context);
		this.tapListener = tapListener;
		screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = context.getWindowManager().getDefaultDisplay().getHeight()-new AndroidUtil().getStatusBarHeight(context);
		setClickable(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ANDing with getActionMasked() yields the masked action, since its bits are a subset of
		// getAction().
		switch (event.getAction() & event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			if (initialized == false) {
				getImageMatrix().getValues(initialValues);
				initialized = true;
			}

			// At or below the baseline scale the parent may intercept, so a swipe scrolls the
			// container instead of the image.
			if (currentValues[0] <= initialValues[0]) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			clickPending = true;
			currentMatrix.set(getImageMatrix());
			savedMatrix.set(currentMatrix);

			startPoint.set(event.getX(), event.getY());
			mode = MODE_DRAG;
			break;

		case MotionEvent.ACTION_UP:
			// A tap needs the finger to end within 5 pixels on both axes and no second finger or
			// larger move to have cleared clickPending.
			if (Math.abs(startPoint.x - event.getX()) < 5
					&& Math.abs(startPoint.y - event.getY()) < 5
					&& clickPending == true && tapListener != null) {
				tapListener.onTap();
			}
			if (initialized) {
				currentMatrix.getValues(currentValues);
				if (currentValues[0] > initialValues[0]) {
					// Keeps the left and top offsets from passing the baseline, so no gap opens at
					// the left or top edge.
					if(currentValues[2]>initialValues[2]){
						currentValues[2] = initialValues[2];
					}
					if(currentValues[5]>initialValues[5]){
						currentValues[5] = initialValues[5];
					}
					// Estimates the right edge as baseline width times zoom ratio plus left
					// offset. Screen 1080, margin 0, ratio 2, offset -1500 gives 660, so 420 is
					// added and the right edge meets the screen.
					int imageWidth = (int) ((screenWidth - 2 * initialValues[2]) * (currentValues[0]/initialValues[0]) + currentValues[2]);
					if(imageWidth<screenWidth){
						currentValues[2] = currentValues[2]+(screenWidth-imageWidth);
					}
					int imageHeight = (int) ((screenHeight - 2 * initialValues[5]) * (currentValues[4]/initialValues[4]) + currentValues[5]);
					// Vertically only 80% of the available height must stay covered, looser than
					// the horizontal bound.
					if(imageHeight<screenHeight*(0.80)){
						currentValues[5] = currentValues[5]+(screenHeight*(0.80f)-imageHeight);
					}
					currentMatrix.setValues(currentValues);
					setImageMatrix(currentMatrix);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (event.getX() - startPoint.x > 5 || startPoint.x - event.getX() > 5 || event.getY() - startPoint.y > 5
					|| startPoint.y - event.getY() > 5) {
				clickPending = false;
			}
			currentMatrix.getValues(currentValues);
			if (mode == MODE_DRAG) {
				if (currentValues[0] > initialValues[0]) {
					// Translating from savedMatrix by the distance from the down point sets the
					// total offset rather than adding increments.
					currentMatrix.set(savedMatrix);

					currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					int imageWidth = 0;
					if (initialized == true)
						imageWidth = (int) ((screenWidth - 2 * initialValues[2]) * (currentValues[0]/initialValues[0]));
					else
						imageWidth = (int) (screenWidth * currentValues[0]);
					// Dragging left frees the parent once the right edge is inside the screen;
					// dragging right, once the left offset reaches zero.
					if (startPoint.x > event.getX()) {
						if (screenWidth > (imageWidth + currentValues[2])) {
							getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					} else if (event.getX() > startPoint.x) {
						if (currentValues[2] >= 0) {
							getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					}
					setImageMatrix(currentMatrix);
				}
			} else if (mode == MODE_ZOOM) {

				float newDistance = spacing(event);
				float scale = newDistance / oldDistance;
				if (newDistance > 10) {
					if (newDistance > oldDistance) {
						// The limits test the scale before this move, so zoom in stops at X scale
						// 3 and zoom out near 96% of baseline, and one move can overshoot either.
						if (currentValues[0] < 3) {
							currentMatrix.set(savedMatrix);
							currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
							setImageMatrix(currentMatrix);
						}
					} else {
						if (currentValues[0] > 0.96 * initialValues[0]) {
							currentMatrix.set(savedMatrix);
							currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
							setImageMatrix(currentMatrix);
						}
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			setScaleType(ScaleType.MATRIX);
			clickPending = false;
			oldDistance = spacing(event);
			// Pinching starts only when the pointers are over 10 pixels apart; otherwise the mode
			// is unchanged.
			if (oldDistance > 10f) {
				savedMatrix.set(currentMatrix);
				calcMidPoint(midPoint, event);
				mode = MODE_ZOOM;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one finger of a pinch ends drag and zoom until the next ACTION_DOWN.
			mode = MODE_NONE;
			currentMatrix.getValues(currentValues);
			if (currentValues[0] < initialValues[0]) {
				if (initialized == true)
					currentMatrix.setValues(initialValues);
				else {
					currentValues[0] = 1;
					currentValues[2] = 0;
					currentValues[4] = 1;
					currentValues[5] = 30;
					currentMatrix.setValues(currentValues);
				}
				setImageMatrix(currentMatrix);
			}
			break;

		default:
			break;
		}

		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	public void resetZoom() {
		currentMatrix.setValues(initialValues);
		setImageMatrix(currentMatrix);
	}

	/**
	 * Euclidean distance between pointers 0 and 1.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of pointers 0 and 1 into the caller's PointF.
	 */
	private void calcMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
