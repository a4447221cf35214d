/*
 * Implements drag, pinch zoom and tap-to-close for one image in the activity's image browser by
 * editing the image matrix directly. The matrices, value array and points passed in are mutated
 * here. The gesture state lives on the activity: touchMode (1 for drag, 2 for pinch, 0 after a
 * finger lifts), the tap flags and the start distance. The first touch of each page records its
 * unscaled matrix in initialMatrixValues, keyed by currentIndex. That record sets the floor for
 * zooming out and the reference for the edge corrections on release. The listener also decides
 * when the parent may intercept the touch.
 */
package com.jalvitro.parent.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ImageZoomTouchListener implements View.OnTouchListener {
    final MessageDetailActivity activity;
    /**
     * Scratch copy of the nine matrix values. Indices 0 and 4 hold the x and y scale, and 2 and 5
     * the x and y translation.
     */
    private final float[] values;
    private final Matrix matrix;
    /**
     * Matrix as it was at the start of the current drag or pinch. Each move rebuilds matrix from
     * it, so a move applies the total offset since then, not a per-event step.
     */
    private final Matrix savedMatrix;
    private final PointF startPoint;
    private final PointF pivot;
    private final ImageView imageView;
    private final int viewWidth;
    private final int viewHeight;
    /**
     * Position handed to closeImageBrowser when a tap closes the viewer.
     */
    private final int targetY;
    private final int targetX;

    ImageZoomTouchListener(MessageDetailActivity activity, ImageView imageView, float[] values, Matrix matrix,
            Matrix savedMatrix, PointF startPoint, int targetX, int targetY, int viewHeight, int viewWidth,
            PointF pivot) {
        this.activity = activity;
        this.imageView = imageView;
        this.values = values;
        this.matrix = matrix;
        this.savedMatrix = savedMatrix;
        this.startPoint = startPoint;
        this.targetX = targetX;
        this.targetY = targetY;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.pivot = pivot;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.performClick();
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The map is created on the first touch of any page.
                if (activity.initialMatrixValues == null) {
                    activity.initialMatrixValues = new SparseArray<>();
                }
                // remember the unscaled matrix of this image the first time it is touched
                if (activity.initialMatrixValues.get(activity.currentIndex) == null) {
                    float[] initialValues = new float[9];
                    imageView.getImageMatrix().getValues(initialValues);
                    activity.initialMatrixValues.append(activity.currentIndex, initialValues);
                }
                // keep the touch away from the parent only while the image is zoomed in
                if (values[0] <= activity.initialMatrixValues.get(activity.currentIndex)[0]) {
                    imageView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    imageView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Every gesture starts as a possible tap and as a single-finger drag (touchMode 1)
                // from the current image matrix.
                activity.isTap = true;
                activity.isSingleTouch = true;
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                activity.touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the press on both axes counts as a tap. It closes the
                // viewer only while canCloseOnTap holds and no move or second finger has cleared
                // isTap.
                if (Math.abs(startPoint.x - event.getX()) < 10.0F && Math.abs(startPoint.y - event.getY()) < 10.0F
                        && activity.canCloseOnTap && activity.isTap) {
                    activity.closeImageBrowser(targetX, targetY);
                }
                if (activity.initialMatrixValues != null
                        && activity.initialMatrixValues.get(activity.currentIndex) != null) {
                    matrix.getValues(values);
                    // pull a zoomed image back so that it still covers the view
                    if (values[0] > activity.initialMatrixValues.get(activity.currentIndex)[0]) {
                        // First, the left and top offsets may not exceed the initial ones, so no
                        // gap opens on those sides.
                        if (values[2] > activity.initialMatrixValues.get(activity.currentIndex)[2]) {
                            values[2] = activity.initialMatrixValues.get(activity.currentIndex)[2];
                        }
                        if (values[5] > activity.initialMatrixValues.get(activity.currentIndex)[5]) {
                            values[5] = activity.initialMatrixValues.get(activity.currentIndex)[5];
                        }
                        // contentWidth is the fitted image width at the initial scale: the view
                        // width minus the initial margin on both sides. Scaling it by the zoom
                        // ratio and adding the offset gives the right edge. Example: a view width
                        // of 1080, initial offset 0 and scale 1, current scale 2 and offset -1200
                        // give a right edge of 960, so the offset moves by 120 to -1080.
                        float contentWidth = viewWidth - activity.initialMatrixValues.get(activity.currentIndex)[2] * 2.0F;
                        int scaledRight = (int) (values[0] / activity.initialMatrixValues.get(activity.currentIndex)[0]
                                * contentWidth + values[2]);
                        if (scaledRight < viewWidth) {
                            values[2] = values[2] + viewWidth - scaledRight;
                        }
                        // Vertically, the bottom edge only has to reach 80 percent of the view
                        // height. Example: a view height of 1920 with initial offset 360 and scale
                        // 1 gives contentHeight 1200. At scale 2 and offset -1000 the bottom is at
                        // 1400, below 1536, so the offset grows by 136 to -864.
                        float contentHeight = viewHeight
                                - activity.initialMatrixValues.get(activity.currentIndex)[5] * 2.0F;
                        int scaledBottom = (int) (values[4] / activity.initialMatrixValues.get(activity.currentIndex)[4]
                                * contentHeight + values[5]);
                        if (scaledBottom < viewHeight * 0.8) {
                            values[5] = values[5] + viewHeight * 0.8F - scaledBottom;
                        }
                        matrix.setValues(values);
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than 20 px on either axis ends the chance of a tap.
                if (Math.abs(startPoint.x - event.getX()) > 20.0F || Math.abs(startPoint.y - event.getY()) > 20.0F) {
                    activity.isSingleTouch = false;
                    activity.isTap = false;
                }
                // values now holds the matrix from before this move, and the edge checks below use
                // it.
                matrix.getValues(values);
                if (activity.touchMode == 1) {
                    // A drag moves the image only when it is zoomed in; at the initial scale the
                    // move changes nothing here.
                    if (values[0] > activity.initialMatrixValues.get(activity.currentIndex)[0]) {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        int scaledWidth;
                        if (activity.initialMatrixValues != null
                                && activity.initialMatrixValues.get(activity.currentIndex) != null) {
                            float[] initialValues = activity.initialMatrixValues.get(activity.currentIndex);
                            float contentWidth = viewWidth - initialValues[2] * 2.0F;
                            // scaledWidth is the current image width, derived the same way as the
                            // right edge on release. Without an initial record, the view width
                            // times the scale is used.
                            scaledWidth = (int) (values[0] / initialValues[0] * contentWidth);
                        } else {
                            scaledWidth = (int) (viewWidth * values[0]);
                        }
                        // let the parent take over once the image edge has been reached
                        if (startPoint.x > event.getX()) {
                            if (scaledWidth + values[2] <= viewWidth) {
                                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else if (event.getX() > startPoint.x) {
                            if (values[2] > 0.0F) {
                                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        imageView.setImageMatrix(matrix);
                    }
                    // A drag never falls through to the pinch code.
                    break;
                }
                if (activity.touchMode == 2) {
                    float distance = activity.spacing(event);
                    // scale is measured against the finger distance at the pinch start and applied
                    // to savedMatrix around the midpoint in pivot. A finger spacing of 10 px or
                    // less is ignored.
                    float scale = distance / activity.startDistance;
                    if (distance > 10.0F) {
                        if (distance > activity.startDistance) {
                            // Zooming in continues only while the x scale is below 3.0. The check
                            // runs before the new scale is applied, so one step can pass 3.0.
                            if (values[0] < 3.0F) {
                                matrix.set(savedMatrix);
                                matrix.postScale(scale, scale, pivot.x, pivot.y);
                                imageView.setImageMatrix(matrix);
                            }
                            break;
                        }
                        // Zooming out continues only while the x scale is above 96 percent of the
                        // initial one. Example: with an initial scale of 1.0, shrinking stops once
                        // the scale reaches 0.96 or less, and the pointer-up step then restores
                        // the initial matrix.
                        if (values[0] > 0.96 * activity.initialMatrixValues.get(activity.currentIndex)[0]) {
                            matrix.set(savedMatrix);
                            matrix.postScale(scale, scale, pivot.x, pivot.y);
                            imageView.setImageMatrix(matrix);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The MATRIX scale type makes the view draw with the matrix set here.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                activity.isSingleTouch = false;
                activity.isTap = false;
                activity.startDistance = activity.spacing(event);
                // A second finger within 10 px of the first does not start a pinch, and touchMode
                // stays as it was.
                if (activity.startDistance > 10.0F) {
                    savedMatrix.set(matrix);
                    activity.midPoint(pivot, event);
                    activity.touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one finger lifts, touchMode 0 blocks both drag and pinch until the next
                // first-finger press sets it to 1.
                activity.touchMode = 0;
                if (activity.initialMatrixValues != null
                        && activity.initialMatrixValues.get(activity.currentIndex) != null) {
                    matrix.getValues(values);
                    // never stay smaller than the original size
                    if (values[0] < activity.initialMatrixValues.get(activity.currentIndex)[0]) {
                        matrix.setValues(activity.initialMatrixValues.get(activity.currentIndex));
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
} // end class ImageZoomTouchListener
