/*
 * Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView, not on
 * Maven Central): a date picker with one wheel each for the year, month, day, hours, minutes and
 * seconds that the builder's type asks for, kept inside the range it gives and starting at its
 * date. The wheels are android.widget.NumberPicker; above them is the library's top bar (id
 * rv_topbar) with cancel, title and submit. returnData() hands the picked date to the listener,
 * as the real picker does. Fields without a wheel keep the start date's values.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final ViewGroup decorView;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final NumberPicker[] wheels = new NumberPicker[6];
    /** year, month (1-12), day, hours, minutes, seconds as picked */
    private final int[] values = new int[6];
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        startDate = options.startDate != null ? options.startDate : defaultDate(1900);
        endDate = options.endDate != null ? options.endDate : defaultDate(2100);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            values[i] = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        }

        decorView = options.decorView != null
                ? options.decorView
                : (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(options.bgColor);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        contentContainer.addView(topBar(context));
        LinearLayout wheelsLayout = new LinearLayout(context);
        wheelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelsLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (options.type.length > i && options.type[i]) {
                final String label = options.labels[i] == null ? "" : options.labels[i];
                NumberPicker wheel = new NumberPicker(context);
                wheel.setFormatter(value -> value + label);
                wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                    readWheels();
                    updateRanges();
                });
                wheels[i] = wheel;
                wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        contentContainer.addView(wheelsLayout);
        updateRanges();
    }

    private View topBar(Context context) {
        LinearLayout topBar = new LinearLayout(context);
        // The library's own id, which the app's resources carry for it
        int id = context.getResources().getIdentifier("rv_topbar", "id", context.getPackageName());
        if (id != 0) {
            topBar.setId(id);
        }
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = text(context, options.cancelText, options.cancelColor);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = text(context, options.titleText, options.titleColor);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(context, options.submitText, options.submitColor);
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        topBar.addView(cancel);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        topBar.addView(submit);
        return topBar;
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    private static Calendar defaultDate(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, 0, 1);
        return calendar;
    }

    /** Takes the fields the wheels show */
    private void readWheels() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                values[i] = wheels[i].getValue();
            }
        }
    }

    /** Keeps every field inside the range, the month and day ranges following the year and month */
    private void updateRanges() {
        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);
        int startMonth = startDate.get(Calendar.MONTH) + 1;
        int endMonth = endDate.get(Calendar.MONTH) + 1;
        setRange(0, startYear, endYear);
        setRange(1, values[0] == startYear ? startMonth : 1, values[0] == endYear ? endMonth : 12);
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(values[0], values[1] - 1, 1);
        boolean firstMonth = values[0] == startYear && values[1] == startMonth;
        boolean lastMonth = values[0] == endYear && values[1] == endMonth;
        setRange(2, firstMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? endDate.get(Calendar.DAY_OF_MONTH) : month.getActualMaximum(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23);
        setRange(4, 0, 59);
        setRange(5, 0, 59);
    }

    private void setRange(int field, int min, int max) {
        values[field] = Math.max(min, Math.min(max, values[field]));
        NumberPicker wheel = wheels[field];
        if (wheel != null) {
            // The range is widened first, so that no moment has min above max
            wheel.setMinValue(Math.min(min, wheel.getMinValue()));
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
            wheel.setValue(values[field]);
            wheel.setWrapSelectorWheel(options.cyclic);
        }
    }

    /** The date the wheels show now */
    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
        return calendar.getTime();
    }

    /** Hands the picked date to the listener */
    public void returnData() {
        readWheels();
        updateRanges();
        if (options.listener != null) {
            options.listener.onTimeSelect(getTime(), null);
        }
    }

    /** The layout that holds the top bar and the wheels */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void show() {
        if (!isShowing()) {
            decorView.addView(rootView);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
