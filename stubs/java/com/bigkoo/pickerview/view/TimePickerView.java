// Stand-in for Android-PickerView (com.bigkoo.pickerview): a platform date dialog (when year,
// month or day is shown) or time dialog (hour and minute), reporting the picked Date.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar date, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.date = date;
        this.start = start;
        this.end = end;
    }

    public void show() {
        final Calendar cal = Calendar.getInstance();
        if (date != null) cal.setTime(date.getTime());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Where the library shows one wheel per true entry of type, this stub shows the date
        // dialog alone even when hour or minute is also set, always zeroes the seconds and passes
        // a null View to the listener.
        if (type[0] || type[1] || type[2]) {
            DatePickerDialog dialog = new DatePickerDialog(context, (view, y, m, d) -> {
                cal.set(y, m, d);
                listener.onTimeSelect(cal.getTime(), null);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            if (start != null) dialog.getDatePicker().setMinDate(start.getTimeInMillis());
            if (end != null) dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
            dialog.show();
        } else {
            new TimePickerDialog(context, (view, h, min) -> {
                cal.set(Calendar.HOUR_OF_DAY, h);
                cal.set(Calendar.MINUTE, min);
                listener.onTimeSelect(cal.getTime(), null);
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
        }
    }
}
