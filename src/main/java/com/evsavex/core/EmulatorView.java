/*
 * Draws the machine's frame whenever the view is invalidated. onDraw asks ArcadeCore to render
 * into the int buffer, copies that into the bitmap, and scales it with filtering into a centred
 * rectangle. computeCanvas recomputes the rectangle whenever the view size or aspect ratio
 * changes. Nothing is drawn but black until setEmulator is called.
 */
package com.evsavex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the machine's 384x256 frame scaled into a canvas of the given aspect ratio, centred in
 * the view. canvas_width and canvas_height are that canvas's size in pixels.
 */
public class EmulatorView extends View
{
    /**
     * These are static, so they hold the size last computed by any view.
     */
    public static int canvas_width;
    public static int canvas_height;

    private final int[] pixels = new int[ArcadeCore.WIDTH * ArcadeCore.HEIGHT];
    private final Bitmap frame = Bitmap.createBitmap(ArcadeCore.WIDTH, ArcadeCore.HEIGHT, Bitmap.Config.ARGB_8888);
    private final Rect canvasRect = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float aspectRatio = 4f / 3f;
    private Emulator emulator;

    public EmulatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEmulator(Emulator emulator)
    {
        this.emulator = emulator;
        // Lets Emulator.run call postInvalidate on this view after each frame; cleanUp clears it
        // again.
        emulator.view = this;
    }

    /** Keeps the canvas at aspectRatio (width/height), as large as the view allows. */
    public void setScalingMode(float aspectRatio)
    {
        this.aspectRatio = aspectRatio;
        // Before the first layout the view's size is 0, so computeCanvas returns early and
        // onSizeChanged sets the rectangle later.
        computeCanvas(getWidth(), getHeight());
    }

    public void forceRedraw()
    {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        computeCanvas(w, h);
    }

    private void computeCanvas(int w, int h)
    {
        if (w <= 0 || h <= 0)
            return;
        // Example: a 1920x1080 view at 4/3 has 1920 > 1440, so the canvas is 1440x1080, with left
        // (1920-1440)/2 = 240 and top 0.
        if (w > h * aspectRatio)
        {
            canvas_height = h;
            canvas_width = Math.round(h * aspectRatio);
        }
        else
        {
            canvas_width = w;
            canvas_height = Math.round(w / aspectRatio);
        }
        int left = (w - canvas_width) / 2;
        int top = (h - canvas_height) / 2;
        canvasRect.set(left, top, left + canvas_width, top + canvas_height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);
        if (emulator == null)
            return;
        ArcadeCore.render(pixels);
        frame.setPixels(pixels, 0, ArcadeCore.WIDTH, 0, 0, ArcadeCore.WIDTH, ArcadeCore.HEIGHT);
        canvas.drawBitmap(frame, null, canvasRect, paint);
    }
}
