/*
 * Shows a picture loaded by URL through a Volley ImageLoader or from a local URI, and clips every
 * draw to the largest circle centred in the view. A local picture also becomes the default
 * drawable, and setting a URL clears it again, so the two sources never mix on a reused view.
 */
package com.sollaro.osmessenger.Ui.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that draws its picture clipped to a circle. The picture comes from a URL
 * (setImageUrl) or from a local file (setImageURI).
 */
public class CircleImageView extends NetworkImageView {
    /**
     * Reused on every draw so onDraw allocates nothing; it is rebuilt each time because the view's
     * size can change between draws.
     */
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // A local picture set earlier must not stay as the placeholder of a recycled row.
        setDefaultImageDrawable(null);
        super.setImageUrl(url, imageLoader);
    }

    /**
     * NetworkImageView clears its picture on every layout while it has no URL, so the local
     * picture is also kept as its default image, and an earlier URL is dropped.
     */
    @Override
    public void setImageURI(Uri uri) {
        // Done before setImageURI, so anything the base class shows on losing its URL is then
        // replaced by the local picture.
        super.setImageUrl(null, null);
        super.setImageURI(uri);
        // getDrawable() here is the drawable just built from the URI.
        setDefaultImageDrawable(getDrawable());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side: a 200x120 view gets a circle centred at (100, 60)
        // with radius 60, so the picture's left and right edges are cut off.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Restoring to this count after drawing keeps the circular clip from reaching anything
        // drawn after this view.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
