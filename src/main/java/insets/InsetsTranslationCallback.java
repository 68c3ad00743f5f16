package insets;

import android.view.View;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import anim.Interpolation;

/**
 * Moves a view along with the keyboard (IME) insets animation, so that it follows the keyboard
 * while it opens or closes.
 */
public class InsetsTranslationCallback extends WindowInsetsAnimationCompat.Callback {
    final public View view;
    public int translationOffset = 0;
    public int initialScreenY;
    final public int[] screenLocation = new int[2];

    public InsetsTranslationCallback(View view) {
        // The animation is not dispatched on to this view's children.
        super(DISPATCH_MODE_STOP);
        this.view = view;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        // Clears leftover translation so the view rests at its laid-out position.
        view.setTranslationY(0f);
    }

    @Override
    public void onPrepare(WindowInsetsAnimationCompat animation) {
        // onStart subtracts the position it measures from the value stored here.
        view.getLocationOnScreen(screenLocation);
        initialScreenY = screenLocation[1];
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
        for (WindowInsetsAnimationCompat animation : runningAnimations) {
            // Only the first running animation whose type mask overlaps Type.ime() drives the
            // translation.
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {

                float interpolatedOffset = Interpolation.lerp(
                        translationOffset,
                        0,
                        animation.getInterpolatedFraction()
                );

                view.setTranslationY(interpolatedOffset);
                break;
            }
        }
        return insets;
    }

    @Override
    public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds) {
        view.getLocationOnScreen(screenLocation);
        int endScreenY = screenLocation[1];
        // Example: Y was 1500 and is now 900, giving 600. Translating by +600 puts the view back
        // where it was, and onProgress then moves it toward 0.
        translationOffset = initialScreenY - endScreenY;
        view.setTranslationY(translationOffset);

        return bounds;
    }
}
