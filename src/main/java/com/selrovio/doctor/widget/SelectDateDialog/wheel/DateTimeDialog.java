/*
 * Shows a date picker dialog with year, month and day wheels, plus hour and minute wheels after
 * setShowTime(true), and reports the picked values as strings. onCreate sets the date to today,
 * builds each wheel's list and CalendarWheelAdapter, positions the wheels and registers listeners.
 * A year or month change recomputes the day count through setYear, setMonth and calDays via the
 * shared month and day fields, then rebuilds the day wheel. Every change also enlarges the
 * matching item through setTextviewSize. Confirm passes the select fields to the
 * OnWheelSelectedListener and closes the dialog; setShowTime and the size setters are read in
 * onCreate, so they belong before first show.
 */
package com.selrovio.doctor.widget.SelectDateDialog.wheel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.adapters.CalendarWheelAdapter;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.views.OnWheelChangedListener;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.views.OnWheelScrollListener;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class DateTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Read only in onCreate; when false the hour and minute wheels get no adapter, and selectHour
     * and selectMin stay 00.
     */
    private boolean isShowTime = false;
    private Context mContext;
    public interface OnWheelSelectedListener{
        void select(String year,String month,String day,String hour,String min);
    }

    /**
     * -1 means no layout was given, and onCreate then dismisses the dialog instead of building it;
     * itemRid is the item layout handed to every adapter.
     */
    private int layoutRid = -1;
    private int itemRid = -1;
    /**
     * The constructor replaces these starting values; the selected item gets currentTextSize and
     * every other item gets defaultTextSize.
     */
    private int currentTextSize = 30;
    private int defaultTextSize = 26;

    private TextView btn_sure, btn_cancel,tv_wheel_title;

    private WheelView yearWheel, monthWheel, dayWheel,hourWheel,minWheel;

    private ArrayList<String> data_year = new ArrayList<>();
    private ArrayList<String> data_month = new ArrayList<>();
    private ArrayList<String> data_day = new ArrayList<>();
    private ArrayList<String> data_hour = new ArrayList<>();
    private ArrayList<String> data_min= new ArrayList<>();

    private CalendarWheelAdapter yearAdapter, monthAdapter, dayAdapter,hourAdapter,minAdapter;
    private OnWheelSelectedListener onWheelSelectedListener;

    /**
     * setDate and setYear set this to 12, or to the current month when the year is the current
     * one. It is passed to initMonth, which builds 1 to 12 regardless.
     */
    private int month;
    /**
     * Day count of the month last given to calDays, e.g. 29 for February of a leap year; initDay
     * builds the day list from it.
     */
    private int day;

    /**
     * Year and month drive the day count and the wheel positions; currentDay is one-based, so its
     * wheel index is currentDay - 1.
     */
    private int currentYear = getYear();
    private int currentMonth = 1;
    private int currentDay = 1;

    /**
     * These are the values handed to the listener on confirm: year, month and day are unpadded
     * (e.g. 3), while hour and minute are two digits (e.g. 03).
     */
    private String selectYear = "";
    private String selectMonth = "";
    private String selectDay = "";
    private String selectHour="00";
    private String selectMin="00";
    private String title;
    private LinearLayout timell;

    /**
     * The ShareDialog style themes the window, and both text sizes are replaced with
     * CommonUtils.dip2px of 40 and 36.
     */
    public DateTimeDialog(Context context, int layoutRid, int itemRid,OnWheelSelectedListener onWheelSelectedListener) {
        super(context, R.style.ShareDialog);
        this.mContext = context;
        this.layoutRid = layoutRid;
        this.itemRid = itemRid;
        this.onWheelSelectedListener = onWheelSelectedListener;
        this.currentTextSize=CommonUtils.dip2px(context,40.0F);
        this.defaultTextSize=CommonUtils.dip2px(context,36.0F);
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;

    }
    /**
     * A size set after onCreate reaches setTextviewSize but not the adapters already built.
     */
    public void setCurrentTextSize(int currentTextSize){
        this.currentTextSize=currentTextSize;
    }
    public void setDefaultTextSize(int defaultTextSize){
        this.defaultTextSize=defaultTextSize;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exception is created only to print a stack trace; the dialog is dismissed and no
        // view is set up.
        if (layoutRid == -1) {
            try {
                throw new Exception("WheelDialog--->contentView null!");
            } catch (Exception e) {
                e.printStackTrace();
                this.dismiss();
            }
        } else {
            setContentView(layoutRid);

            // Resets every select and current field to today's date, so values from an earlier
            // setDate call are replaced here.
            initData();

            // These log calls also run setYear and setMonth, which rewrite month and day; with
            // today's values they recompute what initData already set.
            Log.e("setYear(currentYear)", data_year.size() + ","
                    + setYear(currentYear) + "");
            Log.e("setMonth(currentMonth)", setMonth(currentMonth) + "");
            Log.e("currentDay-1", currentDay - 1 + "");

            btn_sure = (TextView) findViewById(R.id.btn_sure);
            btn_cancel = (TextView) findViewById(R.id.btn_cancel);

            yearWheel = (WheelView) findViewById(R.id.wv_year);
            monthWheel = (WheelView) findViewById(R.id.wv_month);
            dayWheel = (WheelView) findViewById(R.id.wv_day);
            hourWheel=(WheelView)findViewById(R.id.wv_hour);
            minWheel=(WheelView)findViewById(R.id.wv_min);


            btn_sure.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);

            // 初始化年份
            initYears();
            // setYear gives the index in the descending year list; for the current year it is
            // always 30, since the list starts 30 years ahead.
            yearAdapter = new CalendarWheelAdapter(mContext, data_year, itemRid,
                    setYear(currentYear),currentTextSize,defaultTextSize);
            yearWheel.setViewAdapter(yearAdapter);
            yearWheel.setCurrentItem(setYear(currentYear));
            yearWheel.postInvalidate();

            // 初始化月份
            initMonth(getMonth());
            // setMonth returns month - 1 (e.g. index 4 for month 5) and also recomputes day for
            // currentYear, which initDay below uses.
            monthAdapter = new CalendarWheelAdapter(mContext, data_month,
                    itemRid, setMonth(currentMonth),currentTextSize,defaultTextSize);
            monthWheel.setViewAdapter(monthAdapter);
            monthWheel.setCurrentItem(setMonth(currentMonth));

            // 初始化天
            Log.e("days", day + "");
            initDay(day);
            // Day 1 is index 0, so today's day number minus one selects it.
            dayAdapter = new CalendarWheelAdapter(mContext, data_day, itemRid,
                    currentDay - 1,currentTextSize,defaultTextSize);
            dayWheel.setViewAdapter(dayAdapter);
            dayWheel.setCurrentItem(currentDay - 1);

            // 添加change事件
            yearWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = yearAdapter
                            .getItemText(wheel.getCurrentItem());
                    selectYear = currentText;
                    setTextviewSize(selectYear, data_year, yearAdapter);
                    // The new year can change February's length; setMonth below recomputes day for
                    // it, and the day list is rebuilt to it, a day past its end moving to the last.
                    currentYear = Integer.parseInt(currentText);
                    // currentYear is updated before setMonth below, because setMonth computes the
                    // day count from it; year texts are plain digits from initYears, so parseInt
                    // succeeds.
                    setYear(currentYear);
                    initMonth(month);
                    monthAdapter = new CalendarWheelAdapter(mContext,
                            data_month, itemRid, setMonth(currentMonth),currentTextSize,defaultTextSize);
                    monthWheel.setViewAdapter(monthAdapter);
                    initDay(day);
                    dayAdapter = new CalendarWheelAdapter(mContext, data_day,
                            itemRid, Math.min(dayWheel.getCurrentItem(), day - 1),currentTextSize,defaultTextSize);
                    dayWheel.setViewAdapter(dayAdapter);
                    // selectDay is reread so that the reported day comes from the rebuilt list.
                    selectDay = dayAdapter.getItemText(dayWheel.getCurrentItem());
                }
            });

            // 添加滚动事件
            yearWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // Scrolling listeners only restyle the item the wheel settles on; the change
                    // listeners set the selection values.
                    String currentText = yearAdapter
                            .getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, data_year, yearAdapter);
                }
            });

            // 添加change事件
            monthWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = monthAdapter
                            .getItemText(wheel.getCurrentItem());
                    selectMonth = currentText;
                    setTextviewSize(selectMonth, data_month, monthAdapter);
                    // Month texts are 1 to 12 from initMonth, and setMonth recomputes day for the
                    // new month in currentYear.
                    currentMonth = Integer.parseInt(currentText);
                    setMonth(currentMonth);

                    initDay(day);
                    // Unlike a year change, a month change returns the day wheel to its first day,
                    // index 0.
                    dayAdapter = new CalendarWheelAdapter(mContext, data_day,
                            itemRid, 0,currentTextSize,defaultTextSize);
                    dayWheel.setViewAdapter(dayAdapter);
                    dayWheel.setCurrentItem(0);

                }
            });

            // 添加滚动事件
            monthWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = monthAdapter
                            .getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, data_month, monthAdapter);
                }
            });

            // 添加change事件
            dayWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = dayAdapter
                            .getItemText(wheel.getCurrentItem());
                    // A day change affects no other wheel; only the highlight and selectDay move.
                    setTextviewSize(currentText, data_day, dayAdapter);
                    selectDay = currentText;
                }
            });

            // 添加滚动事件
            dayWheel.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = dayAdapter
                            .getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, data_day, dayAdapter);

                }
            });

            // Hour and minute wheels start at index 0, matching the default 00 in selectHour and
            // selectMin.
            if (isShowTime){
                initHours();
                hourAdapter= new CalendarWheelAdapter(mContext,data_hour,itemRid,0,currentTextSize,defaultTextSize);
                hourWheel.setViewAdapter(hourAdapter);

                initMins();
                minAdapter= new CalendarWheelAdapter(mContext,data_min,itemRid,0,currentTextSize,defaultTextSize);
                minWheel.setViewAdapter(minAdapter);

                hourWheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // newValue is the wheel index, which equals the hour because data_hour
                        // holds 00 to 23 in order; single digits get a leading zero, so 7 becomes
                        // 07.
                        if (newValue<10){
                            selectHour="0"+newValue;
                        }else {
                            selectHour=newValue+"";
                        }
                        setTextviewSize(selectHour, data_hour, hourAdapter);
                    }
                });
                hourWheel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {

                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        String currentText = hourAdapter.getItemText(wheel.getCurrentItem());
                        setTextviewSize(currentText, data_hour, hourAdapter);
                    }
                });
                // 添加change事件
                minWheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // Same padding as for hours; the index equals the minute because data_min
                        // holds 00 to 59 in order.
                        if (newValue<10){
                            selectMin="0"+newValue;
                        }else {
                            selectMin=newValue+"";
                        }
                        setTextviewSize(selectMin, data_min, minAdapter);
                    }
                });
                minWheel.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {

                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) {
                        String currentText = minAdapter.getItemText(wheel.getCurrentItem());
                        setTextviewSize(currentText, data_min, minAdapter);
                    }
                });
            }


        }
    }




    /**
     * 放大与当前选中文字相同的条目，其余条目恢复默认字号
     *
     * @param currentItemText 当前选中的文字
     */
    private void setTextviewSize(String currentItemText,
                                 ArrayList<String> dataSrc, CalendarWheelAdapter adapter) {
        // Only views the adapter has handed out are restyled; matching is by text, and no two
        // entries in one wheel's list share a text.
        ArrayList<View> viewList = adapter.getTextViews();
        for (int i = 0; i < viewList.size(); i++) {
            TextView textView = (TextView) viewList.get(i);

            if (currentItemText.equals(textView.getText().toString())) {
                textView.setTextSize(currentTextSize);
                // The matched item gets marquee ellipsizing with a repeat limit of 1, so text too
                // wide for the item scrolls once; focusability is set along with it.
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setMarqueeRepeatLimit(1);
                textView.setFocusable(true);
            } else {
                textView.setTextSize(defaultTextSize);
            }

        }
    }

    private void initYears() {
        // Lists years from 30 ahead of the current one down to 1991, newest first, so the current
        // year sits at index 30; appends without clearing data_year.
        for (int i = getYear() + 30; i > 1990; i--) {
            data_year.add(i + "");
        }
    }

    /**
     * The argument is not read; the list is cleared and rebuilt as 1 to 12 on every call,
     * including each year change.
     */
    private void initMonth(int months) {
        data_month.clear();
        for (int i = 1; i <= 12; i++) {
            data_month.add(i + "");
        }
    }

    private void initDay(int days) {
        // Cleared first because the list is rebuilt on each year and month change; a count of 0 or
        // less leaves it empty.
        data_day.clear();
        for (int i = 1; i <= days; i++) {
            data_day.add(i + "");
        }

    }

    private int getYear() {
        Calendar c = Calendar.getInstance();

        return c.get(Calendar.YEAR);
    }

    public int getMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public void initData() {
        setDate(getYear(), getMonth(), getDay());
    }
    public void initHours(){
        // Two-digit labels 00 to 23, appended without clearing; initMins below does the same for
        // 00 to 59.
        for (int i=0;i<=23;i++){
            if (i<10){
                data_hour.add("0"+i);
            }else {
                data_hour.add(i+"");
            }
        }
    }
    public void initMins(){
        for (int i=0;i<=59;i++){
            if (i<10){
                data_min.add("0"+i);
            }else {
                data_min.add(i+"");
            }
        }

    }

    /**
     * Sets the select and current fields but moves no wheel, since wheels are positioned only in
     * onCreate. this.month becomes the current month for the current year and 12 otherwise, and
     * calDays sets day.
     */
    public void setDate(int year, int month, int day) {
        selectYear = year + "";
        selectMonth = month + "";
        selectDay = day + "";
        currentYear = year;
        currentMonth = month;
        currentDay = day;
        if (year == getYear()) {
            this.month = getMonth();
        } else {
            this.month = 12;
        }
        calDays(year, month);

    }

    /**
     * Also sets month as setDate does. The index counts down from 30 years ahead, so a year 5
     * before the current one gives 35.
     */
    public int setYear(int year) {
        int yearIndex = 0;
        if (year != getYear()) {
            month = 12;
        } else {
            month = getMonth();
        }
        for (int i = getYear() + 30; i > 1950; i--) {
            if (i == year) {
                return yearIndex;
            }
            yearIndex++;
        }
        return yearIndex;
    }

    /**
     * Recomputes day for currentYear first, so callers update currentYear before calling it;
     * months 1 to 12 give month - 1, and any other value gives 12.
     */
    public int setMonth(int month) {

        calDays(currentYear, month);
        int monthIndex = 0;

        for (int i = 1; i < 13; i++) {
            if (month == i) {
                return monthIndex;
            }
            monthIndex++;
        }
        return monthIndex;

    }

    public void calDays(int year, int month) {
        boolean leapYear;
        // Leap years are divisible by 4 but not by 100, or divisible by 400; a year divisible by
        // 100 but not by 400 is not leap.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            leapYear = true;
        } else {
            leapYear = false;
        }
        // The loop repeats the same switch twelve times, so day depends only on month and
        // leapYear; a month outside 1 to 12 leaves day unchanged.
        for (int i = 1; i <= 12; i++) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    break;
                case 2:
                    if (leapYear) {
                        day = 29;
                    } else {
                        day = 28;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    day = 30;
                    break;
            }

        }

    }

    @Override
    public void onClick(View view) {
        // Confirm passes the five select strings to the listener before dismissing; any other
        // clicked view, such as cancel, only dismisses.
        if (view==btn_sure){
            onWheelSelectedListener.select(selectYear,selectMonth,selectDay,selectHour,selectMin);
            this.dismiss();
        }else {
            this.dismiss();
        }
    }
}
