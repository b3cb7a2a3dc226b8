/*
 * Holds X and Y animation phases, both starting at 1.0; the constructor ignores its listener, and
 * nothing in this class changes them.
 */
package solrifen.MPChartLib.animation;

import android.animation.ValueAnimator;

public class ChartAnimator {
    protected float mPhaseY = 1.0f;
    protected float mPhaseX = 1.0f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
    }

    public float getPhaseY() {
        return mPhaseY;
    }
    public float getPhaseX() {
        return mPhaseX;
    }

}
