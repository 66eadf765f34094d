/*
 * Bottom-anchored dialog with three wheels for year, month and day that keeps the selection
 * between 1900 and today. Option arrays are built once at construction; updateDate picks the month
 * and day arrays that fit the selected year and month, clamps the selection into them, and moves
 * the wheels with listeners detached. Wheel moves come back through changedListener, which is
 * ignored while a scroll runs, and through scrollListener at scroll end, both into
 * updateFromWheels, which maps wheel indexes to values and calls updateDate. Confirm dismisses and
 * reports local midnight of the selected date.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.util2.ClickUtils;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class DateWheelDialog extends Dialog {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private YearAdapter yearAdapter;
    private MonthAdapter monthAdapter;
    private DayAdapter dayAdapter;

    private OnDateSelectedListener listener;

    /**
     * Lower bound of the year wheel; also the offset between a year and its wheel index.
     */
    private final int minYear = 1900;
    // 这三个变量记录wheel当中的选项
    private int[] years;
    private int[] months;
    private int[] days;

    // 这三个变量记录所选的年月日
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    // wheel的可选项
    private int[] allMonths;
    private int[] monthsOfCurrentYear;
    private int[] days28;
    private int[] days29;
    private int[] days30;
    private int[] days31;
    private int[] daysUpToToday;

    // 滚动过程中不响应选项变化
    private boolean isScrolling = false;

    public DateWheelDialog(Context context) {
        super(context, R.style.AppDialog);
        initDateArrays();
        initView(context);
    }

    private void attachListeners() {
        yearWheel.addChangingListener(changedListener);
        yearWheel.addScrollingListener(scrollListener);
        monthWheel.addChangingListener(changedListener);
        monthWheel.addScrollingListener(scrollListener);
        dayWheel.addChangingListener(changedListener);
        dayWheel.addScrollingListener(scrollListener);
    }

    /**
     * Works from the requested values, not the wheel positions, and returns with the selection
     * held inside the valid arrays. Each wheel is moved only when its value or its option array
     * actually changed.
     */
    private void updateDate(int newYear, int newMonth, int newDay) {
        // 记录上一次选择的位置
        int lastYear = selectedYear;
        int lastMonth = selectedMonth;
        int lastDay = selectedDay;

        // 记录新选择的位置
        selectedYear = newYear;
        selectedMonth = newMonth;
        selectedDay = newDay;

        // 上一次的可选月、天
        int[] lastMonths = months;
        int[] lastDays = days;

        // 获取最新可选月、天
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();

        // 是否需要更新wheel
        boolean updateYear = (lastYear != selectedYear);
        boolean updateMonth = true;
        boolean updateDay = true;

        // 设置year
        calendar.set(Calendar.YEAR, selectedYear);

        // 设置month
        boolean isCurrentYear = (selectedYear == now.get(Calendar.YEAR));
        // The current year offers only months up to the present one; any other year offers all
        // twelve.
        months = monthsFor(isCurrentYear);
        // The month is clamped only on a year change: with the current month 3, moving from
        // December of an earlier year into this year gives 12 >= 3, so the month becomes 3.
        if (updateYear && (selectedMonth >= months.length)) {
            selectedMonth = months.length;
        }
        // Identity comparison works because months is always one of the two shared arrays.
        updateMonth = !((lastMonths == months) && (lastMonth == selectedMonth));

        // 设置day
        calendar.set(selectedYear, selectedMonth - 1, 1);
        // Narrows to the case of the current month of the current year, where days stop at today.
        isCurrentYear = (isCurrentYear && (selectedMonth == (now.get(Calendar.MONTH) + 1)));
        // Example: month 2 of a leap year gives 29 and so days29; in the current month on the
        // 15th, 15 falls to daysUpToToday, which runs 1 to 15.
        int numDays = isCurrentYear ? now.get(Calendar.DAY_OF_MONTH) : calendar
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        days = daysOfMonth(numDays);
        // Clamps days that do not exist in the new month, such as 31 carried into a 30-day month,
        // to its last day.
        if (selectedDay > days.length) {
            selectedDay = days.length;
        }
        updateDay = !((lastDays == days) && (lastDay == selectedDay));

        // 更新视图
        detachListeners();

        if (updateYear) {
            // years[i] is 1900 + i, so 1990 maps to index 90.
            yearWheel.setCurrentItem(selectedYear - minYear);
        }

        if (updateMonth) {
            // Setting the adapter again makes the wheel read its item count and texts from the
            // months array chosen above.
            monthWheel.setViewAdapter(monthAdapter);
            monthWheel.setCurrentItem(selectedMonth - 1);
        }

        if (updateDay) {
            // Same as for months, for the days array chosen above.
            dayWheel.setViewAdapter(dayAdapter);
            dayWheel.setCurrentItem(selectedDay - 1);
        }

        attachListeners();
    }

    /**
     * Pins the window to the bottom edge at full width, builds the three wheels with seven visible
     * rows each, wires the buttons, then selects today.
     */
    private void initView(Context context) {
        // 将dialog布局在底部
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);

        // 布局Views
        View view = View.inflate(context, R.layout.view_city_tree_wheel, null);

        yearAdapter = new YearAdapter(context);
        yearWheel = (WheelView) view.findViewById(R.id.viewProvinceWheel);
        yearWheel.setVisibleItems(7);
        yearWheel.setViewAdapter(yearAdapter);

        monthAdapter = new MonthAdapter(context);
        monthWheel = (WheelView) view.findViewById(R.id.viewCityWheel);
        monthWheel.setVisibleItems(7);
        monthWheel.setViewAdapter(monthAdapter);

        dayAdapter = new DayAdapter(context);
        dayWheel = (WheelView) view.findViewById(R.id.viewCountyWheel);
        dayWheel.setVisibleItems(7);
        dayWheel.setViewAdapter(dayAdapter);

        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that ClickUtils.isDoubleClick flags is ignored, so a quick double tap
                // cannot report twice.
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                // Dismissed before the listener runs; the reported value comes from fields, not
                // from the dismissed views.
                DateWheelDialog.this.dismiss();
                if (listener != null) {
                    long timeMillis = getSelectedTimeMillis();
                    listener.onDateSelected(timeMillis);
                }
            }
        });

        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isDoubleClick()) {
                    return;
                }
                DateWheelDialog.this.dismiss();
            }
        });

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 注册监听器
        attachListeners();

        // Runs last, after the wheels, adapters and listeners exist, because updateDate moves all
        // three wheels.
        setDate(System.currentTimeMillis());
    }

    private void detachListeners() {
        yearWheel.removeChangingListener(changedListener);
        yearWheel.removeScrollingListener(scrollListener);

        monthWheel.removeChangingListener(changedListener);
        monthWheel.removeScrollingListener(scrollListener);

        dayWheel.removeChangingListener(changedListener);
        dayWheel.removeScrollingListener(scrollListener);
    }

    /**
     * Returns local midnight of the selected date; for year 1990, month 1, day 1 this is 1 January
     * 1990 00:00:00.000 in the default time zone.
     */
    private long getSelectedTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        // Hour, minute, second and millisecond set to zero.
        calendar.set(selectedYear, selectedMonth - 1, selectedDay, 0, 0, 0);
        // The three-field-plus-time set leaves milliseconds untouched, so they are cleared
        // separately.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 更新选择的时间
    private void updateFromWheels() {
        // 读取wheel选定的时间
        int yearIndex = yearWheel.getCurrentItem();
        int monthIndex = monthWheel.getCurrentItem();
        int dayIndex = dayWheel.getCurrentItem();

        int year = years[yearIndex];
        int month = months[monthIndex];
        int day = days[dayIndex];

        updateDate(year, month, day);
    }

    // 初始化年月日的可选项
    private void initDateArrays() {
        // The current month and today's day of month are read once here, so the limits stay fixed
        // for this dialog's life.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int numberOfMonthsInYear = calendar.get(Calendar.MONTH) + 1;
        int monthDay31 = calendar.get(Calendar.DAY_OF_MONTH);
        // 设置年
        int yearDifference = (currentYear - minYear) + 1;
        years = new int[yearDifference];
        for (int index = 0; index < yearDifference; index++) {
            years[index] = minYear + index;
        }
        // 设置月
        allMonths = new int[12];
        for (int index = 0; index < 12; index++) {
            allMonths[index] = 1 + index;
        }
        monthsOfCurrentYear = new int[numberOfMonthsInYear];
        for (int index = 0; index < numberOfMonthsInYear; index++) {
            monthsOfCurrentYear[index] = 1 + index;
        }
        // 设置天
        days28 = new int[28];
        for (int index = 0; index < 28; index++) {
            days28[index] = 1 + index;
        }
        days29 = new int[29];
        for (int index = 0; index < 29; index++) {
            days29[index] = 1 + index;
        }
        days30 = new int[30];
        for (int index = 0; index < 30; index++) {
            days30[index] = 1 + index;
        }
        days31 = new int[31];
        for (int index = 0; index < 31; index++) {
            days31[index] = 1 + index;
        }
        // Holds 1 through today's day of month; daysOfMonth returns it for any length other than
        // 28 to 31.
        daysUpToToday = new int[monthDay31];
        for (int index = 0; index < monthDay31; index++) {
            daysUpToToday[index] = 1 + index;
        }
    }

    /**
     * 设置所选择的时间
     *
     * @param timeMillis 毫秒数
     */
    public void setDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        // Zero or negative input falls back to 1 January 1990; the month argument 0 is January.
        if (timeMillis > 0) {
            calendar.setTimeInMillis(timeMillis);
        } else {
            calendar.set(1990, 0, 1);
        }
        // Calendar months are zero-based, so 1 is added to keep the one-based convention used
        // elsewhere.
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

// ----------------------------------------------------------------------------------------------

    /**
     * 获取该月的天数选项
     *
     * @param numDays 该月最大天数
     */
    private int[] daysOfMonth(int numDays) {
        // A shared array is returned, never a new one, so updateDate's identity check can detect
        // that nothing changed.
        switch (numDays) {
            case 28:
                return days28;
            case 29:
                return days29;
            case 30:
                return days30;
            case 31:
                return days31;
            default:
                return daysUpToToday;
        }
    }

    /**
     * 获取月份数组
     *
     * @param isCurrentYear 是否当前年
     */
    private int[] monthsFor(boolean isCurrentYear) {
        return isCurrentYear ? monthsOfCurrentYear : allMonths;
    }

    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Changes fired during a scroll are skipped; onScrollingFinished performs the one
            // update at the end.
            if (!isScrolling) {
                updateFromWheels();
            }
        }
    };

    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            isScrolling = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Cleared first so the update runs on the settled wheel positions.
            isScrolling = false;
            updateFromWheels();
        }
    };

// ----------------------------------------------------------------------------------------------

    private class YearAdapter extends AbstractWheelTextAdapter {
        public YearAdapter(Context context) {
            super(context, R.layout.view_city_tree_wheel_item, 0);
            setItemTextResource(R.id.viewText);
        }

        @Override
        public int getItemsCount() {
            // Counts follow whichever array the field holds at the moment, so the adapter needs no
            // reset when the year range is fixed.
            return years.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Out-of-range indexes return empty text instead of throwing.
            return (index >= 0) && (index < years.length) ? context.getString(R.string.formatYear,
                    years[index]) : "";
        }
    }

    private class MonthAdapter extends AbstractWheelTextAdapter {
        public MonthAdapter(Context context) {
            super(context, R.layout.view_city_tree_wheel_item, 0);
            setItemTextResource(R.id.viewText);
        }

        @Override
        public int getItemsCount() {
            return months.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Same guard as for years, read against the months array currently selected.
            return (index >= 0) && (index < months.length) ? context.getString(R.string.formatMonth,
                    months[index]) : "";
        }
    }

    private class DayAdapter extends AbstractWheelTextAdapter {
        public DayAdapter(Context context) {
            super(context, R.layout.view_city_tree_wheel_item, 0);
            setItemTextResource(R.id.viewText);
        }

        @Override
        public int getItemsCount() {
            return days.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Days show as plain numbers, while years and months go through format string
            // resources.
            return (index >= 0) && (index < days.length) ? String.valueOf(days[index]) : "";
        }
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(long timeMillis);
    }
}
