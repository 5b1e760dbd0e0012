package com.ralvetro.app.ui;

import app.anim.AnimationUpdater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;

import brand.LogoPaths;
import brand.SpinnerRenderer;

import com.ralvetro.app.R;

import app.listeners.MainActivityProvider;

/**
 * Launch intro drawn entirely on a Canvas: the logo shrinks into place, the wordmark is
 * revealed letter by letter and a loading ring fades in.
 *
 * <p>Once {@link #exitRequested} is set and the intro has run for 2400 ms, a 520 ms exit
 * animation fades and scales the content out and {@link #listener} is notified once.
 */
public final class IntroView extends View {

    /** Minimum time the intro plays before the exit may start (ms). */
    private static final long ABSOLUTE_DURATION = 2400L;

    public final float density;

    public final int bgColor;
    public final Paint glowOuter;
    public final Paint bodyPaint;
    public final Paint accentPaint;

    public final Paint textPaint;
    public final int textColor;
    public final int accentColor;
    public final SpinnerRenderer spinner;

    /** Animation start (ms uptime of first draw). 0 = not started yet. */
    public long startTime;
    /** Set by the owner once the intro is allowed to end. */
    public boolean exitRequested;
    /** Whether the exit animation has been started. */
    public boolean exitStarted;
    /** 0..1, progress of the exit animation (fade and scale). */
    public float exitProgress;

    /** Notified once when the exit animation starts. */
    public MainActivityProvider listener;

    /** Logo size at the start and at the end of the intro. */
    public final float logoSizeStart;
    public final float logoSizeEnd;

    /** Extra spacing between the wordmark letters. */
    public final float letterSpacing;
    public final String brandText = "MARBLEKIT";
    public final PathInterpolator easing = new PathInterpolator(0.2f, 0f, 0f, 1f);

    public IntroView(Context c, AttributeSet a) {
        super(c, a);
        density = getResources().getDisplayMetrics().density;
        logoSizeStart = 152 * density;
        logoSizeEnd   = 104 * density;

        bgColor = c.getColor(R.color.brand_bg);

        glowOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowOuter.setColor(getContext().getColor(R.color.brand_body));

        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setColor(getContext().getColor(R.color.brand_500));

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(getContext().getColor(R.color.brand_accent));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(c.isRestricted() ? null
                : androidx.core.content.res.ResourcesCompat.getFont(c, R.font.inter_display));
        textPaint.setTextSize(30 * density);
        textColor  = c.getColor(R.color.brand_500);
        accentColor = c.getColor(R.color.brand_400);

        spinner = new SpinnerRenderer(c);

        letterSpacing = 3.2f * density;
    }

    /** Eased 0..1 progress of a stage that starts at {@code start} and lasts {@code duration} ms. */
    public final float progress(long elapsed, long start, long duration) {
        float raw = (float) (elapsed - start) / (float) duration;
        return easing.getInterpolation(androidx.core.math.MathUtils.clamp(raw, 0f, 1f));
    }

    @Override
    public final void onDraw(Canvas c) {
        // 0 means not started, so timing counts from the first drawn frame rather than from
        // construction.
        if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
            postInvalidateOnAnimation();
        }
        long el = SystemClock.uptimeMillis() - startTime;

        // An exit requested before 2400 ms waits until then. exitStarted keeps the animator from
        // being created again on later frames.
        if (exitRequested && !exitStarted && el >= IntroView.ABSOLUTE_DURATION) {
            exitStarted = true;
            final ValueAnimator ExitA = ValueAnimator.ofFloat(0f, 1f);
            ExitA.setDuration(520L);
            ExitA.setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1f));
            ExitA.addUpdateListener(new AnimationUpdater(1, this));
            MainActivityProvider onEnd = new MainActivityProvider(this, 4);
            ExitA.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.invoke();
                }
            });
            ExitA.start();
            // Notify the listener once, as soon as the exit starts.
            final MainActivityProvider l2 = listener;
            // The field is cleared before the call, so the listener fires at most once even if it
            // causes another draw.
            listener = null;
            if (l2 != null) l2.invoke();
        }

        // Overall alpha, fading out as the exit progresses.
        float exitAlpha = (1f - exitProgress);

        c.drawColor(bgColor);

        // Alpha 0..255 for the shapes. For example, exitProgress 0.5 gives 127.
        int ia = (int) (255 * exitAlpha);

        // Content centred on both axes.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float logoP = progress(el, 200, 900);
        // Between 200 and 1100 ms the logo shrinks from 152 to 104 dp. At logoP 0.5 it is 128 dp.
        float currentLogoSize = logoSizeStart + (logoSizeEnd - logoSizeStart) * logoP;

        float tfSizePx = textPaint.getTextSize();
        float textGapPx = 30 * density;
        // The column is logo, gap and text. At density 1 with 30 px text this is 104 + 30 + 30 =
        // 164, so the offset is -82 + 52 = -30. The logo rises from the exact centre to 30 px
        // above it.
        float totalColH = logoSizeEnd + textGapPx + tfSizePx;
        float logoYOffset = -totalColH / 2f + logoSizeEnd / 2f;
        float logoCy = cy + logoYOffset * logoP;

        // Exit: scale the content up by up to 6 %.
        float hs = 1f + 0.06f * exitProgress;
        c.save();
        c.scale(hs, hs, cx, cy);

        // The sine runs over 0..π between 800 and 1320 ms. The accent dot swells to 1.28 times its
        // size (43 to 55.04 units) at 1060 ms and is back to normal after.
        float glow = 1f + (float) Math.sin(androidx.core.math.MathUtils.clamp((el - 800) / 520f, 0f, 1f) * Math.PI) * 0.28f;
        glowOuter.setAlpha(ia);
        bodyPaint.setAlpha(ia);
        accentPaint.setAlpha(ia);
        Paint glowP = glowOuter,   bodyP = bodyPaint, accentP = accentPaint;

        // ── LOGO at the animated anchor and size ──────────────────────────────
        float artScale = currentLogoSize / 744f;      // 744 artwork units span the logo size
        float artTx = cx;
        float artTy = logoCy;
        c.save();
        c.translate(artTx, artTy);
        c.scale(artScale, artScale);
        c.translate(-512f, -512f);              // artwork centre (512, 512) onto the anchor

        c.drawPath(LogoPaths.GLOW, glowP);
        c.drawPath(LogoPaths.BODY, bodyP);
        c.drawCircle(682, 512, 43 * glow, accentP);

        c.restore();

        // The baseline uses logoSizeEnd, not the current size, so the text follows the logo's
        // vertical movement only.
        float wordY = logoCy + logoSizeEnd / 2f + textGapPx + tfSizePx * 0.72f;

        // Letter-by-letter reveal below the logo.
        // Centre the word including the letter spacing.
        float totalW = 0f;
        float[] widths = new float[brandText.length()];
        textPaint.getTextWidths(brandText, widths);
        for (float w : widths) totalW += w;
        // Spacing goes only between letters: 9 letters give 8 gaps.
        totalW += Math.max(0, brandText.length() - 1) * letterSpacing;
        float tx0 = cx - totalW / 2f;

        for (int i = 0; i < brandText.length(); i++) {
            // Letter i starts at 650 + 70 i ms. The ninth starts at 1210 ms and finishes at 1860
            // ms.
            long delay = 650L + i * 70L;
            float lp = progress(el, delay, 650L);
            // The first six letters use the accent colour and the rest use the text colour.
            textPaint.setColor(i < 6 ? accentColor : textColor);
            textPaint.setAlpha((int) (255 * lp * exitAlpha));
            float lx = tx0;
            // Each letter starts 14 dp below the baseline and rises into place as it fades in.
            float slide = (1f - lp) * 14f * density;
            c.drawText(brandText, i, i + 1, lx, wordY + slide, textPaint);
            tx0 += widths[i] + letterSpacing;
        }
        // This closes the exit scale opened before the logo, so the ring below is not scaled on
        // exit.
        c.restore();

        // ── LOAD RING under wordmark ───────────────────────────────────────────
        float ringY = wordY + 64 * density;
        // The ring fades in between 1900 and 2300 ms, just before the 2400 ms exit threshold.
        float lp = progress(el, 1900, 400);
        if (lp > 0f) {
            long now = SystemClock.uptimeMillis();
            spinner.draw(c, cx, ringY, 13 * density, now, lp * exitAlpha);
        }

        // The exit is only checked in onDraw, so without continued frames a requested exit would
        // never start.
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }

}
