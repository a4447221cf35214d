package com.jalvitro.parent.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and pan for one pager image. touchMode 1 is a one-finger drag, 2 a pinch and 0 idle.
 * savedMatrices holds, per page, the matrix seen at that page's first touch, used as the
 * minimum-scale baseline.
 */
class ImageZoomTouchListener implements View.OnTouchListener {
    final PrivateChatActivity activity;
    private final ImageView imageView;
    private final float[] startValues;
    private final Matrix currentMatrix;
    private final Matrix savedMatrix;
    private final PointF lastPoint;
    private final int viewWidth;
    private final int viewHeight;
    private final int imageHeight;
    private final int imageWidth;
    private final PointF midPoint;

    ImageZoomTouchListener(PrivateChatActivity activity, ImageView imageView, float[] startValues, Matrix currentMatrix, Matrix savedMatrix, PointF lastPoint, int viewWidth, int viewHeight, int imageHeight, int imageWidth, PointF midPoint) {
        this.activity = activity;
        this.imageView = imageView;
        this.startValues = startValues;
        this.currentMatrix = currentMatrix;
        this.savedMatrix = savedMatrix;
        this.lastPoint = lastPoint;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.midPoint = midPoint;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                // The first touch on a page records its starting matrix as that page's baseline;
                // later touches keep the first value.
                if (activity.savedMatrices == null) {
                    activity.savedMatrices = new SparseArray<float[]>();
                }
                if (activity.savedMatrices.get(activity.currentPage) == null) {
                    float[] matrixValues = new float[9];
                    imageView.getImageMatrix().getValues(matrixValues);
                    activity.savedMatrices.append(activity.currentPage, matrixValues);
                }
                // At or below the baseline scale the pager may intercept, so a swipe turns the
                // page; when zoomed in, the image keeps the gesture.
                if (startValues[Matrix.MSCALE_X] <= activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                    imageView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    imageView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Each gesture starts as a possible tap and long press; movement or a second
                // finger cancels both.
                activity.isTapPending = true;
                activity.canLongPress = true;
                // savedMatrix is the matrix at gesture start. Each move applies the total drag or
                // pinch to it afresh, so steps do not accumulate.
                currentMatrix.set(imageView.getImageMatrix());
                savedMatrix.set(currentMatrix);
                lastPoint.set(event.getX(), event.getY());
                activity.touchMode = 1;
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                activity.canLongPress = false;
                activity.isTapPending = false;
                activity.oldDistance = activity.spacing(event);
                // Fingers closer than 10 px give an unstable ratio, so the pinch does not start.
                if (activity.oldDistance > 10f) {
                    savedMatrix.set(currentMatrix);
                    activity.midPoint(midPoint, event);
                    activity.touchMode = 2;
                }
                break;
            // 副点松开
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch. If the image was left smaller than the
                // baseline, the baseline matrix is restored.
                activity.touchMode = 0;
                if (activity.savedMatrices != null && activity.savedMatrices.get(activity.currentPage) != null) {
                    currentMatrix.getValues(startValues);
                    if (startValues[Matrix.MSCALE_X] < activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                        currentMatrix.setValues(activity.savedMatrices.get(activity.currentPage));
                        imageView.setImageMatrix(currentMatrix);
                    }
                }
                break;
            // 主移动
            case MotionEvent.ACTION_MOVE:
                // More than 20 px from the down point on either axis makes this a drag: no tap, no
                // long press.
                if (Math.abs(lastPoint.x - event.getX()) > 20 || Math.abs(lastPoint.y - event.getY()) > 20) {
                    activity.canLongPress = false;
                    activity.isTapPending = false;
                }

                // startValues holds the matrix as it was before this move is applied.
                currentMatrix.getValues(startValues);

                if (activity.touchMode == 1) {
                    // Panning applies only while zoomed past the baseline.
                    if (startValues[Matrix.MSCALE_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                        currentMatrix.set(savedMatrix);
                        currentMatrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);

                        int currentImageWidth = (int) (imageWidth * startValues[Matrix.MSCALE_X]);
                        if (activity.savedMatrices != null && activity.savedMatrices.get(activity.currentPage) != null) {
                            float[] matrixValues = activity.savedMatrices.get(activity.currentPage);
                            // Baseline display width is imageWidth less two equal side margins.
                            // For example, imageWidth 1080 with baseline translate-x 90 gives 900,
                            // and at twice the baseline scale the zoomed width is 1800.
                            float maxValueX = imageWidth - matrixValues[Matrix.MTRANS_X] * 2;
                            currentImageWidth = (int) (startValues[Matrix.MSCALE_X] / matrixValues[Matrix.MSCALE_X] * maxValueX);
                        }
                        // Dragging left: while the right edge is still beyond imageWidth the image
                        // keeps the gesture. Once the edge is reached the pager may take over.
                        if (lastPoint.x > event.getX()) {
                            if (currentImageWidth + startValues[Matrix.MTRANS_X] > imageWidth) {
                                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (event.getX() > lastPoint.x) {
                            // Dragging right: once the left edge has moved past 0 the pager may
                            // take over.
                            if (startValues[Matrix.MTRANS_X] > 0) {
                                imageView.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                imageView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        imageView.setImageMatrix(currentMatrix);
                    }
                } else if (activity.touchMode == 2) {
                    float newDistance = activity.spacing(event);
                    // The factor is relative to the distance at pinch start and is applied to
                    // savedMatrix. For example, 100 px growing to 150 px gives 1.5.
                    float scaleFactor = newDistance / activity.oldDistance;
                    if (newDistance > 10f) {
                        if (newDistance > activity.oldDistance) {
                            // 放大
                            if (startValues[Matrix.MSCALE_X] < 3) {
                                currentMatrix.set(savedMatrix);
                                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                                imageView.setImageMatrix(currentMatrix);
                            }
                        } else {
                            // 缩小
                            if (startValues[Matrix.MSCALE_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X] * 0.96) {
                                currentMatrix.set(savedMatrix);
                                currentMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                                imageView.setImageMatrix(currentMatrix);
                            }
                        }
                    }
                }
                break;
            // 主点松开
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the down point counts as a tap and closes the big
                // picture, unless a move, a second finger or a long press has cancelled it.
                if (Math.abs(lastPoint.x - event.getX()) < 10 && Math.abs(lastPoint.y - event.getY()) < 10) {
                    if (activity.isBigPictureShowing && activity.isTapPending) {
                        activity.hideBigPicture(viewWidth, viewHeight);
                    }
                }

                // On release while zoomed, the translation is clamped so no gap shows inside the
                // baseline edges.
                if (activity.savedMatrices != null && activity.savedMatrices.get(activity.currentPage) != null) {
                    currentMatrix.getValues(startValues);
                    if (startValues[Matrix.MSCALE_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) {
                        // The left edge may not sit right of the baseline left edge.
                        if (startValues[Matrix.MTRANS_X] > activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_X]) {
                            startValues[Matrix.MTRANS_X] = activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_X];
                        }

                        // If the top edge has moved below the baseline top, it is set to a fifth
                        // of imageHeight, e.g. 384 for 1920.
                        if (startValues[Matrix.MTRANS_Y] > activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_Y]) {
                            startValues[Matrix.MTRANS_Y] = imageHeight / 5;
                        }

                        // x
                        float maxValueX = imageWidth - activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_X] * 2;
                        // The right edge is the zoomed width plus the left offset. If it falls
                        // short of imageWidth, the image is shifted right by the gap. For example,
                        // maxValueX 900 at 2x with translate-x -1000 puts the edge at 800, so
                        // translate-x rises by 280 to -720.
                        int actualImageWidth = (int) ((startValues[Matrix.MSCALE_X] / activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_X]) * maxValueX + startValues[Matrix.MTRANS_X]);
                        if (actualImageWidth < imageWidth) {
                            startValues[Matrix.MTRANS_X] = startValues[Matrix.MTRANS_X] + imageWidth - actualImageWidth;
                        }

                        // y
                        float maxValueY = imageHeight - activity.savedMatrices.get(activity.currentPage)[Matrix.MTRANS_Y] * 2;
                        int actualImageHeight = (int) ((startValues[Matrix.MSCALE_Y] / activity.savedMatrices.get(activity.currentPage)[Matrix.MSCALE_Y]) * maxValueY + startValues[Matrix.MTRANS_Y]);
                        // Vertically, the bottom edge only has to reach 80% of imageHeight, e.g.
                        // 1536 for 1920.
                        if (actualImageHeight < imageHeight * 0.8) {
                            startValues[Matrix.MTRANS_Y] = startValues[Matrix.MTRANS_Y] + imageHeight * (float) 0.8 - actualImageHeight;
                        }

                        // Only the translations have changed; the scale is written back as it was.
                        currentMatrix.setValues(startValues);
                        imageView.setImageMatrix(currentMatrix);
                    }
                }
                break;
        }

        // Returning false lets the view's own click and long-click listeners still fire.
        return false;
    }
}
