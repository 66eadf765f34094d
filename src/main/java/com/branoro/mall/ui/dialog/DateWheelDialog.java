/*
 * Lets the user pick a date on three wheels for year, month and day, from 1900 up to today.
 * initArrays builds the value arrays once, and updateDate is the single path that changes year,
 * month and day. updateDate picks the current month and day arrays, clamps the month and day into
 * them, and repositions only the wheels that need it. notifySelected turns the three wheel
 * positions back into values and runs them through updateDate. The adapters and handlers are
 * constructed with this dialog and can reach its package-visible years, months, days and listener
 * fields.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DateWheelDialog extends Dialog {

    /**
     * These are shared, prebuilt 1-based value arrays. updateDate detects a switch by comparing
     * array references, so the same instances must be kept.
     */
    private int[] daysToToday;
    private int[] days31;
    private int[] days30;
    private int[] days29;
    private int[] days28;
    private int[] allMonths;
    private int[] currentYearMonths;
    int[] years;
    int[] months;
    int[] days;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel;
    private ProvinceAdapter provinceAdapter;
    private PictureClickListener cityAdapter;
    private CountyAdapter countyAdapter;

    boolean changing = false;

    private OnWheelChangedListener changedListener = new WheelChangedHandler(this);

    private OnWheelScrollListener scrollListener = new WheelScrollHandler(this);

    /**
     * A year's wheel index is year - minYear, so 1990 sits at index 90.
     */
    private final int minYear = 1900;
    private int year, month, day;
    OnDateChangedListener listener;

    public DateWheelDialog(Context context) {
        super(context, R.style.AppDialog);
        initArrays();
        initView(context);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    private void attachWheelListeners() {
        provinceWheel.addChangingListener(changedListener);
        provinceWheel.addScrollingListener(scrollListener);
        cityWheel.addChangingListener(changedListener);
        cityWheel.addScrollingListener(scrollListener);
        countyWheel.addChangingListener(changedListener);
        countyWheel.addScrollingListener(scrollListener);
    }

    /**
     * Example, with today on day 15 of month 3: moving to the current year while month is 11
     * shrinks months to length 3, so month becomes 3. days then becomes the 15-entry daysToToday,
     * and a day of 20 is clamped to 15.
     */
    private void updateDate(int newYear, int newMonth, int newDay) {
        int oldYear = year;
        int oldMonth = month;
        int oldDay = day;

        year = newYear;
        month = newMonth;
        day = newDay;

        int[] oldMonths = months;
        int[] oldDays = days;

        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar tmpDay = Calendar.getInstance();

        // A year change is judged by value only. Month and day changes are judged by value and by
        // array identity, so a switch of array alone also refreshes that wheel.
        boolean yearChanged = (oldYear != year);

        tmpDay.set(Calendar.YEAR, year);
        boolean thisYear = (year == today.get(Calendar.YEAR));
        months = getMonthArray(thisYear);
        if (yearChanged) {
            // Only a year change re-clamps the month, to the last entry of the month array. The
            // array can only shrink when the year becomes the current one.
            if (month >= months.length) {
                month = months.length;
            }
        }

        boolean monthChanged = !(oldMonths == months && oldMonth == month);

        // Start from the first day so a short month does not roll over into the next one.
        tmpDay.set(Calendar.DAY_OF_MONTH, 1);
        tmpDay.set(Calendar.MONTH, month - 1);

        boolean thisMonth = (thisYear && month == (today.get(Calendar.MONTH) + 1));
        // In the current month the day range ends at today; otherwise it is the month's real
        // length, such as 28 or 29 for February. If today is the 28th to 31st, the matching
        // full-month array is picked, which has the same length.
        days = getDaysArray(thisMonth ? today.get(Calendar.DAY_OF_MONTH)
                : tmpDay.getActualMaximum(Calendar.DAY_OF_MONTH));

        if (day > days.length) {
            day = days.length;
        }

        boolean dayChanged = !(oldDays == days && oldDay == day);

        // Moving a wheel fires change events, so the listeners are removed first and restored
        // afterwards. For month and day, the wheel index is the value minus one.
        detachWheelListeners();
        if (yearChanged) {
            provinceWheel.setCurrentItem(year - minYear);
        }
        if (monthChanged) {
            cityWheel.setViewAdapter(cityAdapter);
            cityWheel.setCurrentItem(month - 1);
        }
        if (dayChanged) {
            countyWheel.setViewAdapter(countyAdapter);
            countyWheel.setCurrentItem(day - 1);
        }
        attachWheelListeners();
    }

    /**
     * The window is full width and anchored to the bottom. The wheels and listeners must exist
     * before setTimeInMillis positions them on today.
     */
    private void initView(Context context) {
        Window dateWindow = getWindow();
        dateWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dateWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dateWindow.setAttributes(lp);
        View dateView = View.inflate(context, R.layout.view_city_tree_wheel, null);
        provinceAdapter = new ProvinceAdapter(this, context);
        provinceWheel = (WheelView) dateView.findViewById(R.id.viewProvinceWheel);
        provinceWheel.setVisibleItems(7);
        provinceWheel.setViewAdapter(provinceAdapter);

        cityAdapter = new PictureClickListener(this, context);
        cityWheel = (WheelView) dateView.findViewById(R.id.viewCityWheel);
        cityWheel.setVisibleItems(7);
        cityWheel.setViewAdapter(cityAdapter);

        countyAdapter = new CountyAdapter(this, context);
        countyWheel = (WheelView) dateView.findViewById(R.id.viewCountyWheel);
        countyWheel.setVisibleItems(7);
        countyWheel.setViewAdapter(countyAdapter);

        dateView.findViewById(R.id.buttonConfirm).setOnClickListener(
                new ConfirmClickHandler(this));
        dateView.findViewById(R.id.buttonCancel).setOnClickListener(
                new DateCancelClickHandler(this));

        setContentView(dateView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        attachWheelListeners();
        setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * Any other length, such as a today value below 28, selects daysToToday.
     */
    private int[] getDaysArray(int maxDayOfMonth) {
        int[] dArray;
        switch (maxDayOfMonth) {
            case 28:
                dArray = days28;
                break;
            case 29:
                dArray = days29;
                break;
            case 30:
                dArray = days30;
                break;
            case 31:
                dArray = days31;
                break;
            default:
                dArray = daysToToday;
                break;
        }
        return dArray;
    }

    private int[] getMonthArray(boolean thisYear) {
        int[] mArray;
        if (thisYear) {
            mArray = currentYearMonths;
        } else {
            mArray = allMonths;
        }
        return mArray;
    }

    private void detachWheelListeners() {
        provinceWheel.removeChangingListener(changedListener);
        provinceWheel.removeScrollingListener(scrollListener);
        cityWheel.removeChangingListener(changedListener);
        cityWheel.removeScrollingListener(scrollListener);
        countyWheel.removeChangingListener(changedListener);
        countyWheel.removeScrollingListener(scrollListener);
    }

    final long getSelectedTimeMillis() {
        Calendar c = Calendar.getInstance();
        // Gives midnight at the start of the selected day in the default time zone, with
        // milliseconds cleared so that equal dates give equal values.
        c.set(year, month - 1, day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    final void notifySelected() {
        int yearIndex = provinceWheel.getCurrentItem();
        int monthIndex = cityWheel.getCurrentItem();
        int dayIndex = countyWheel.getCurrentItem();
        // Wheel positions index into the arrays currently shown, so year index 90 reads back as
        // 1990.
        updateDate(years[yearIndex], months[monthIndex], days[dayIndex]);
    }

    private void initArrays() {
        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int currentMonth = today.get(Calendar.MONTH) + 1;
        int currentDay = today.get(Calendar.DAY_OF_MONTH);
        // Years run from 1900 through the current year inclusive, hence the difference plus one.
        int count = currentYear - minYear + 1;
        years = new int[count];
        for (int i = 0; i < count; i++) {
            years[i] = i + minYear;
        }
        allMonths = new int[12];
        for (int i = 0; i < allMonths.length; i++) {
            allMonths[i] = i + 1;
        }
        // The months of the current year and the days of the current month stop at today, so a
        // future date cannot be chosen.
        currentYearMonths = new int[currentMonth];
        for (int i = 0; i < currentYearMonths.length; i++) {
            currentYearMonths[i] = i + 1;
        }
        days28 = new int[28];
        for (int i = 0; i < days28.length; i++) {
            days28[i] = i + 1;
        }
        days29 = new int[29];
        for (int i = 0; i < days29.length; i++) {
            days29[i] = i + 1;
        }
        days30 = new int[30];
        for (int i = 0; i < days30.length; i++) {
            days30[i] = i + 1;
        }
        days31 = new int[31];
        for (int i = 0; i < days31.length; i++) {
            days31[i] = i + 1;
        }
        daysToToday = new int[currentDay];
        for (int i = 0; i < daysToToday.length; i++) {
            daysToToday[i] = i + 1;
        }
    }

    /**
     * A zero or negative time falls back to the first day of 1990. Calendar months are 0-based,
     * hence the +1 when the month is passed on.
     */
    public void setTimeInMillis(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        if (timeInMillis > 0) {
            c.setTimeInMillis(timeInMillis);
        } else {
            c.set(1990, 0, 1);
        }
        updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
