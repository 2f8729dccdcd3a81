/*
 * Animation played by the shared animator. Both axes scale to 0.9, up to 1.5, then back to 1,
 * while rotation rocks between -7 and 7 degrees before returning to 0.
 */
package ralrotra.it.miny.fragments;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

class MiNyCartAnimator extends BaseViewAnimator{
    public MiNyCartAnimator() {}

    @Override
    protected void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX",1, .9f, .9f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 1, .9f, .9f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1),
                ObjectAnimator.ofFloat(target, "rotation", 0, -7, -7, 7, -7, 7, -7, 7,-7,0)
        );
    }
}
