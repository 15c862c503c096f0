/*
 * Builds a date picker dialog that, from Lollipop on, forces the picker into spinner mode by
 * swapping its internal delegate through reflection. The constructor reads the dialog's
 * mDatePicker and the picker's mDelegate via findField, and returns early if the delegate is
 * already the spinner type. Otherwise it replaces the delegate and child views and then
 * re-initialises the date. Any exception is swallowed, and if the old views were captured, they
 * and the old delegate are put back.
 */
package com.sollaro.osmessenger.Ui.CustomView;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class DatePickerDialogFixedNougatSpinner extends DatePickerDialog {
    public DatePickerDialogFixedNougatSpinner(Context context, int themeResId, OnDateSetListener listener,
                                              int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);

        // Below Lollipop the dialog stays as the superclass built it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        DatePicker picker = null;
        Field delegateField = null;
        Object delegate = null;
        View[] views = null;
        try {
            Field pickerField = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
            picker = (DatePicker) pickerField.get(this);
            delegateField = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate")
                    , "mDelegate");
            delegate = delegateField.get(picker);
            Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
            if (delegate.getClass() == spinnerDelegateClass) {
                return;
            }

            // Saves the current children before anything changes, so the catch block can restore
            // them; views staying null signals that no change began.
            views = new View[picker.getChildCount()];
            for (int i = 0; i < views.length; i++) views[i] = picker.getChildAt(i);
            delegateField.set(picker, null);
            picker.removeAllViews();
            Constructor spinnerDelegateConstructor;
            spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class,
                    Context.class,
                    AttributeSet.class,
                    int.class,
                    int.class);
            spinnerDelegateConstructor.setAccessible(true);
            // Passing null attrs and android.R.attr.datePickerStyle builds the delegate from the
            // theme's date picker style alone.
            Object spinnerDelegate = spinnerDelegateConstructor.newInstance(picker,
                    context,
                    null,
                    android.R.attr.datePickerStyle,
                    0);
            delegateField.set(picker, spinnerDelegate);

            // init applies the constructor's date to the new delegate and registers the dialog
            // itself as its change listener.
            picker.init(year, month, dayOfMonth, this);
            picker.setCalendarViewShown(false);
            picker.setSpinnersShown(true);
        } catch (Exception ignored) {
            // a failure after the swap began puts the original delegate and its views back
            if (views != null) {
                picker.removeAllViews();
                for (View view : views) picker.addView(view);
                try {
                    delegateField.set(picker, delegate);
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * Looks up the field by name first and, if that is absent, takes the first declared field
     * whose type is exactly fieldClass; returns null if neither matches, which makes the caller's
     * get throw into its catch.
     */
    private Field findField(Class<?> clazz, Class<?> fieldClass, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getType() == fieldClass) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
