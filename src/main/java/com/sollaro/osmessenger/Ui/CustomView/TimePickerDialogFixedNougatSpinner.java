/*
 * Builds a time picker dialog that, on Android N only, replaces the picker's internal delegate
 * with the spinner delegate through reflection when the theme's timePickerMode calls for it. Both
 * constructors let the superclass build the dialog first, because fixSpinner reads the
 * already-created mTimePicker, and then pass it the same hour, minute and 24-hour flag. The swap
 * nulls the old delegate, clears the views, constructs the spinner delegate, and reapplies the
 * time, format and listener. Any reflection failure is rethrown as a RuntimeException, so it
 * escapes the constructor.
 */
package com.sollaro.osmessenger.Ui.CustomView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {
    public TimePickerDialogFixedNougatSpinner(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);

        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialogFixedNougatSpinner(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);

        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    // On Nougat, replaces the time picker's delegate with a spinner delegate when the theme asks for spinner mode.
    private void fixSpinner(Context context, int hour, int minute, boolean is24HourView) {
        // The check is for exactly API level 24; every other level keeps the picker the superclass
        // created.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // Get the theme's android:timePickerMode
                final Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
                // The internal styleable array and index are read by reflection because they are
                // not public API.
                final Field timePickerStyleableField = styleableClass.getField("TimePicker");
                final int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
                final Field timePickerModeStyleableField = styleableClass.getField("TimePicker_timePickerMode");
                final int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
                // Null attrs with timePickerStyle and no default resource resolve the mode from
                // the theme only.
                final AttributeSet attrs = null;
                final int defStyleAttr = android.R.attr.timePickerStyle;
                final int defStyleRes = 0;
                final TypedArray a = context.obtainStyledAttributes(attrs,
                        timePickerStyleable, defStyleAttr, defStyleRes);
                // A theme that sets no mode yields 1, so the swap also runs by default.
                final int mode = a.getInt(timePickerModeStyleable,
                        1);
                a.recycle();

                if (mode == 1) {
                    Field field = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
                    TimePicker timePicker = (TimePicker) field.get(this);
                    Field delegateField = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate")
                            , "mDelegate");
                    final Object delegate = delegateField.get(timePicker);
                    final Class<?> spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                    // Already a spinner delegate, so there is nothing to replace.
                    if (delegate.getClass() == spinnerDelegateClass) {
                        return;
                    }

                    delegateField.set(timePicker, null);
                    // Clear TimePicker's views before the new delegate adds its own.
                    timePicker.removeAllViews();
                    // Create the spinners
                    Constructor spinnerDelegateConstructor;
                    // getConstructor finds only public constructors with this exact parameter
                    // list; a mismatch throws and becomes the RuntimeException below.
                    spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                    spinnerDelegateConstructor.setAccessible(true);
                    Object spinnerDelegate = spinnerDelegateConstructor.newInstance(timePicker,
                            context,
                            null,
                            android.R.attr.timePickerStyle,
                            0);
                    delegateField.set(timePicker, spinnerDelegate);

                    // Set the TimePicker properties that couldn't be set until
                    // now.
                    timePicker.setIs24HourView(is24HourView);
                    // The new delegate was built without the dialog's time, so hour and minute are
                    // set again, after the 24-hour flag.
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                    // The dialog registers itself so changes in the new spinners reach it.
                    timePicker.setOnTimeChangedListener(this);
                }
            } catch (Exception exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    /**
     * Same lookup as the date dialog's helper: by name, then the first declared field of exactly
     * the given type, else null, which makes the caller's get throw into its catch.
     */
    private static Field findField(Class<?> inClass, Class<?> assignableTo, String name) {
        try {
            Field field = inClass.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
            for (Field f : inClass.getDeclaredFields()) {
                if (f.getType() == assignableTo) {
                    f.setAccessible(true);
                    return f;
                }
            }
            return null;
        }
    }
}
