/*
 * Draws an animated pulse: three expanding, fading coral rings around a small gradient dot at the
 * view's centre. A repeating ValueAnimator created on attach acts as a frame tick, storing elapsed
 * wall-clock seconds in t and invalidating. onDraw derives each ring's radius and alpha from t.
 * The animator cancels itself while the view is hidden, restarts when it is shown again, and is
 * cancelled on detach.
 */
package pk.calvimex.team;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.provider.Settings;
import android.view.View;
import android.view.animation.LinearInterpolator;

final class PulseView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final long period;
    private float t;
    private ValueAnimator clock;

    PulseView(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2f * dp);
        ring.setColor(0xFFFF7A6B);
        float scale = Settings.Global.getFloat(
                context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        // One ring cycle lasts 2.1 s, or 3 s when the system animator duration scale is 0.
        period = scale == 0f ? 3000 : 2100;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clock = ValueAnimator.ofFloat(0f, 1f);
        clock.setDuration(period);
        clock.setRepeatCount(ValueAnimator.INFINITE);
        clock.setInterpolator(new LinearInterpolator());
        // t counts from this attach time rather than from the animator fraction, so the rings keep
        // their phase across a cancel and restart.
        long start = System.currentTimeMillis();
        clock.addUpdateListener(a -> {
            // Stops ticking while hidden; onVisibilityChanged starts it again.
            if (!isShown()) {
                a.cancel();
                return;
            }
            t = (System.currentTimeMillis() - start) / 1000f;
            invalidate();
        });
        clock.start();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (clock != null && isShown() && !clock.isStarted()) clock.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (clock != null) clock.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A one-dp margin keeps the 2 dp ring stroke, half of which lies outside the radius,
        // inside the view bounds.
        float max = Math.min(getWidth(), getHeight()) / 2f - dp;
        float secs = period / 1000f;
        for (int i = 0; i < 3; i++) {
            // Rings are staggered by a third of the period and skipped until their offset has
            // passed, so they appear one by one after attach; with 2.1 s the third ring first
            // shows at t = 1.4.
            float age = t - i * secs / 3f;
            if (age < 0) continue;
            float p = age % secs / secs;
            // Ease-out on the cycle phase p: at p = 0.5, eased = 0.75, giving a radius of 0.7875 ×
            // max and an alpha of about 57.
            float eased = 1f - (1f - p) * (1f - p);
            ring.setAlpha((int) (0.9f * 255 * (1f - eased)));
            canvas.drawCircle(cx, cy, max * (0.15f + 0.85f * eased), ring);
        }
        float r = 6f * dp;
        // Rebuilt on each draw because the gradient's endpoints depend on the current centre.
        dot.setShader(new LinearGradient(
                cx - r, cy - r, cx + r, cy + r, 0xFFFF5F7E, 0xFFFF9A3C, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, dot);
    }
}
