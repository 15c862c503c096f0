/*
 * Shows an image over a filled circle tinted by the circleColor attribute. Every constructor ends
 * in the three-argument one, which reads the color once and installs the tinted circle as the
 * background, so the image draws on top.
 */
package com.sollaro.osmessenger.Ui.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollaro.osmessenger.R;

public class CircleColorImageView extends AppCompatImageView {
    public CircleColorImageView(Context context) {
        this(context, null);
    }

    public CircleColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Opaque white, kept when attrs is null (view built in code) or the attribute is unset.
        int color = 0xFFFFFFFF;

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleColorImageView, 0, 0);
            color = a.getColor(R.styleable.CircleColorImageView_circleColor, 0xFFFFFFFF);
            a.recycle();
        }

        Drawable drawable = context.getResources().getDrawable(R.drawable.circle_tintable);
        // SRC_IN keeps the circle's shape and alpha but fills it with the chosen color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        setBackgroundDrawable(drawable);
    }
}
