/*
 * Offers a one-column wheel of consecutive days starting today, and reports the date the user
 * picks. Call init after any setDayCount, because init builds the day list from dayCount, creates
 * the WheelView and adds it to this layout. The wheel's adapter uses that same list, so on each
 * wheel change the wheel's current index selects the DateItem whose year, month, day and weekday
 * go to the registered listener.
 */
package com.jalvitro.parent.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvitro.parent.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    private OnDateChangeListener changeListener;
    private ArrayList<DateItem> dateItems;
    private WheelView wheelView;
    /**
     * Length of the day list, today included; only init reads it, so changing it after init leaves
     * the wheel as it was.
     */
    private int dayCount = 30;
    private Calendar calendar = Calendar.getInstance();

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            notifyDateChanged();
        }
    };

    /**
     * Needs init to have run, since it reads both wheelView and dateItems; with no listener set it
     * does nothing.
     */
    private void notifyDateChanged() {
        if (changeListener != null) {
            changeListener.onDateChanged(dateItems.get(wheelView
                            .getCurrentItem()).year, dateItems.get(wheelView.getCurrentItem()).month,
                    dateItems.get(wheelView.getCurrentItem()).day, dateItems.get(wheelView.getCurrentItem()).weekday);
        }
    }

    public void init(Context context) {
        dateItems = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            // Steps forward i multiples of TimeFormatter.DAY_MILLIS from now, so i = 0 is today
            // and i = 2 is two such steps ahead.
            calendar.setTimeInMillis(System.currentTimeMillis() + i * TimeFormatter.DAY_MILLIS);
            // Calendar.MONTH counts from 0, so the +1 stores January as 1; DAY_OF_WEEK is passed
            // on as Calendar's own value.
            DateItem dateItem = new DateItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                    calendar.get(Calendar.DAY_OF_WEEK));
            dateItems.add(dateItem);
        }
        wheelView = new WheelView(context);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        int swidth = wm.getDefaultDisplay().getWidth();
        // The wheel takes 60% of the display width, e.g. a 1080 px wide display gives 648 px.
        int width = (int) (swidth * 0.6);
        LayoutParams layoutParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        wheelView.setLayoutParams(layoutParams);
        WheelAdapter adapter = new WheelAdapter(dateItems, dayCount);
        wheelView.setAdapter(adapter);
        wheelView.setVisibleItems(3);
        wheelView.setCyclic(false);
        wheelView.addChangingListener(wheelListener);
        addView(wheelView);
    }

    /**
     * 时间跨度 默认30天
     *
     * @param dayCount
     */
    public DatePicker setDayCount(int dayCount) {
        this.dayCount = dayCount;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 如果有改变 传递改变后的 新的年月日，和周几
     *
     * @param onChangeListener
     */
    public void setOnChangeListener(OnDateChangeListener onChangeListener) {
        this.changeListener = onChangeListener;
    }

    /**
     * 当时间改变后，回调方法，传递参数为 ，年，月，日，周几
     */
    public interface OnDateChangeListener {
        public void onDateChanged(int year, int month, int day, int weekday);
    }
}
