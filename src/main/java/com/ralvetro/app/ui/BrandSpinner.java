package com.ralvetro.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import brand.SpinnerRenderer;

/**
 * Continuously animated brand spinner sized to the smaller side of the view.
 * The launch splash is the separate {@link IntroView}.
 */
public final class BrandSpinner extends View {
    public final SpinnerRenderer spinner;

    public BrandSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new SpinnerRenderer(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Half the smaller side keeps the spinner inside both dimensions. A 200 x 120 view gets
        // radius 60, centred at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        spinner.draw(canvas, centerX, centerY, radius, now, 1f);
        // The animation loop runs only while the view is shown.
        if (isShown()) postInvalidateOnAnimation();
    }
}
