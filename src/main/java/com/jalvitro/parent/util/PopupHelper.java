/*
 * Wraps one PopupWindow per activity, configured through public fields that are read each time the
 * popup is shown. Callers set the size, gravity, offsets and outside-touch flag, then call
 * showAsDropDown or showAtLocation, which apply them, make the window focusable and show it.
 * resetDefaults restores the initial field values for the next show. When a dismiss listener is
 * given, a DimRunnable is posted on the shared handler 100 ms later to lower the activity window's
 * alpha; nothing in this class raises it again.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup工具类
 */
public class PopupHelper {

    /**
     * Created once in the constructor and reused by every show call, so settings from an earlier
     * call, such as a dismiss listener, stay in place unless overwritten.
     */
    private PopupWindow popupWindow;
    public int animationStyle = 0;
    public int width = LinearLayout.LayoutParams.MATCH_PARENT;
    public int height = LinearLayout.LayoutParams.WRAP_CONTENT;
    public int gravity = Gravity.BOTTOM;
    public int xOffset = 0;
    public int yOffset = 0;
    public boolean outsideTouchable = true;

    public float dimAmount = 0.6f;

    /**
     * Static, so all PopupHelper instances share it; the no-argument Handler constructor binds it
     * to the looper of the thread that first loads this class.
     */
    static Handler handler = new PopupHandler();

    Activity activity;

    /**
     * Used by DimRunnable to change the activity window's alpha.
     */
    AndroidUtil screenHelper;

    public PopupHelper(Activity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        screenHelper = new AndroidUtil();
    }

    public void showAsDropDown(View contentView, View anchorView, PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // A non-null background is what lets touches outside the popup and the back key dismiss it
        // on older platform versions, which setOutsideTouchable relies on.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouchable);
        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);

            // Dimming is scheduled only when a dismiss listener is supplied, and it runs 100 ms
            // later, after the popup has been shown below.
            handler.postDelayed(new DimRunnable(this), 100);
        }
        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(anchorView);
        popupWindow.update();
    }

    public void showAtLocation(View contentView, View parent, PopupWindow.OnDismissListener onDismissListener) {
        // Here width and height go through setWindowLayoutMode rather than setWidth/setHeight, so
        // MATCH_PARENT and WRAP_CONTENT act as layout modes for the popup window.
        popupWindow.setWindowLayoutMode(width, height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouchable);
        // The popup may take keyboard input, and its window is resized to make room for the soft
        // keyboard.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);

            handler.postDelayed(new DimRunnable(this), 100);
        }
        popupWindow.setContentView(contentView);

        popupWindow.showAtLocation(parent, gravity, xOffset, yOffset);
        popupWindow.update();
    }

    public boolean isShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();

        return false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Restores every configurable field to its initial value; the PopupWindow itself and any
     * listener already set on it are left as they are.
     */
    public void resetDefaults() {
        animationStyle = 0;
        width = LinearLayout.LayoutParams.MATCH_PARENT;
        height = LinearLayout.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
        xOffset = 0;
        yOffset = 0;
        outsideTouchable = true;
        dimAmount = 0.6f;
    }
}
