/*
 * Starts a linear rotation animation on a view through a singleton created on first use.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RotateAnimator {
    private static RotateAnimator instance;

    private RotateAnimator(){
    }

    public static RotateAnimator getInstance() {
        if(instance == null) {
            instance = new RotateAnimator();
        }

        return instance;
    }

    /**
     * The pivot is half the given width and height in pixels, using integer division, so 101x50
     * pivots at (50, 25). With repeat set, the view spins until its animation is cleared. A null
     * view or any exception leaves nothing animating.
     */
    public void rotate(View view, int fromDegrees, int toDegrees, int duration, int viewWidth, int viewHeight, boolean repeat) {
        try {
            RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees, viewWidth / 2, viewHeight / 2);
            rotateAnim.setDuration(duration);
            if(repeat) {
                rotateAnim.setRepeatCount(Animation.INFINITE);
            }
            AnimationSet animationSet = new AnimationSet(false);
            rotateAnim.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(rotateAnim);
            if(view != null) {
                view.startAnimation(animationSet);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
