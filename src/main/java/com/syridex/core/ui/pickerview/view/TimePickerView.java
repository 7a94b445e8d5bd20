package com.syridex.core.ui.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker of three wheels (year, month, day) for a child's birthday.
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Children from 0 to 18 years old; a six-year-old is preselected.
        yearPicker = addPicker(thisYear - 18, thisYear, thisYear - 6);
        monthPicker = addPicker(1, 12, 1);
        dayPicker = addPicker(1, 31, 1);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
    }

    private NumberPicker addPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The day wheel ends at the month's last day (Feb 29 only in leap years).
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sets the wheels; the day is kept within the month.
     */
    public void setTime(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        onValueChange(monthPicker, month, month);
        dayPicker.setValue(day);
    }

    /**
     * The chosen date as yyyy-MM-dd.
     */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d",
                yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }
}
