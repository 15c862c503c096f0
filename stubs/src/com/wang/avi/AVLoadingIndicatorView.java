// Stand-in for the AVLoadingIndicatorView library (com.wang.avi): a plain view that is shown or hidden.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The loading indicator's place in a layout; it shows and hides with its visibility. */
public class AVLoadingIndicatorView extends View {

    /**
     * This view draws nothing, while the library's view animates an indicator when shown.
     */
    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
