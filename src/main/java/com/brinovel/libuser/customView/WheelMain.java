/*
 * Ties three NumberPickers into one date picker. initDateTimePicker2 sets the ranges and the start
 * values, and a listener on the year and month wheels keeps the day wheel's range equal to the
 * month's length. getTime then reads the three current wheel values. initDateTimePicker2 must run
 * before getTime, or the wheels keep their default range.
 */
package com.brinovel.libuser.customView;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.brinovel.libuser.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels. They are the three NumberPickers wheel_year, wheel_month and
 * wheel_day inside the given view (see layout choose_birthday_dialog).
 */
public class WheelMain {
  /**
   * Looked up once in the constructor. If the view lacks any of the three ids, the field is null
   * and the later calls throw.
   */
  private final NumberPicker wvYear;
  private final NumberPicker wvMonth;
  private final NumberPicker wvDay;

  /**
   * Screen height in pixels, set by the caller; the wheels do not use it.
   */
  public int screenheight;

  public WheelMain(View view) {
    wvYear = view.findViewById(R.id.wheel_year);
    wvMonth = view.findViewById(R.id.wheel_month);
    wvDay = view.findViewById(R.id.wheel_day);
  }

  /**
   * month is 0-based like Calendar.MONTH. The year wheel runs from startYear to endYear and a year
   * outside that range is moved to the nearest end; the day wheel always ends on the last day of
   * the chosen month, e.g. 29 for February 2020. textSize is in pixels and needs API 29.
   */
  public void initDateTimePicker2(int year, int month, int day, int endYear, int textSize,
                                  int startYear) {
    initWheel(wvYear, startYear, endYear, year, textSize);
    // The wheel shows months 1 to 12, so the 0-based month is shifted by one.
    initWheel(wvMonth, 1, 12, month + 1, textSize);
    // The day range comes from the already clamped wheel values, not the raw arguments, and the
    // day itself is clamped as well. For example, day 31 in April becomes 30.
    initWheel(wvDay, 1, daysOfMonth(wvYear.getValue(), wvMonth.getValue()), day, textSize);

    // A new year or month can shorten the month; setMaxValue then moves the day down to fit.
    NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Recomputed from the current values whichever wheel changed. Going from March 31 to
        // February 2021 sets the maximum to 28 and moves the day to 28. Going back to March
        // restores the range to 31 but leaves the day at 28.
        wvDay.setMaxValue(daysOfMonth(wvYear.getValue(), wvMonth.getValue()));
      }
    };
    wvYear.setOnValueChangedListener(onChange);
    wvMonth.setOnValueChangedListener(onChange);
  }

  private static void initWheel(NumberPicker wheel, int min, int max, int value, int textSize) {
    wheel.setMinValue(min);
    wheel.setMaxValue(max);
    // Clamps the value into range. For example, 2030 on a 1950–2020 wheel becomes 2020.
    wheel.setValue(Math.max(min, Math.min(max, value)));
    // Without wrapping, scrolling stops at the ends instead of jumping from 12 back to 1.
    wheel.setWrapSelectorWheel(false);
    // Picking is by scrolling only; the keyboard never opens on the wheel's text.
    wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    // A textSize of zero or less, or an API level below 29, leaves the default text size.
    if (textSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      wheel.setTextSize(textSize);
    }
  }

  /**
   * month is 1-based here, as shown on the wheel.
   */
  private static int daysOfMonth(int year, int month) {
    Calendar calendar = Calendar.getInstance();
    // clear resets every field, including the time of day, so only the year and month set below
    // affect the result.
    calendar.clear();
    calendar.set(year, month - 1, 1);
    // getActualMaximum accounts for leap years: 2020 gives 29 for February and 2021 gives 28.
    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /**
   * The picked date as yyyy-MM-dd, zero-padded, e.g. 2021-03-07.
   */
  public String getTime() {
    // Locale.US keeps ASCII digits whatever the device locale is. Years below 1000 are padded, so
    // year 999 prints as 0999.
    return String.format(Locale.US, "%04d-%02d-%02d",
        wvYear.getValue(), wvMonth.getValue(), wvDay.getValue());
  }
}
