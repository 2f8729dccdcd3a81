// Stand-in for the tekle AnimationFactory (com.tekle.oss.android.animation): a card flip between the children of a
// ViewAnimator (each half a quarter turn about the Y axis) and a fade-in.
package com.tekle.oss.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewAnimator;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/** Turns the shown child edge-on, shows the next (LEFT_RIGHT) or previous (RIGHT_LEFT) child and turns it back. */
	public static void flipTransition(final ViewAnimator viewAnimator, final FlipDirection dir, final long duration) {
		final View from = viewAnimator.getCurrentView();
		final float sign = dir == FlipDirection.LEFT_RIGHT ? 1f : -1f;
		if (from == null) {
			return;
		}
		from.animate().rotationY(90f * sign).setDuration(duration / 2).setInterpolator(new AccelerateInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						from.setRotationY(0f);
						from.animate().setListener(null);
						if (dir == FlipDirection.LEFT_RIGHT) {
							viewAnimator.showNext();
						} else {
							viewAnimator.showPrevious();
						}
						View to = viewAnimator.getCurrentView();
						to.setRotationY(-90f * sign);
						to.animate().rotationY(0f).setDuration(duration / 2).setInterpolator(new DecelerateInterpolator())
								.setListener(null);
					}
				});
	}

	public static Animation fadeInAnimation(long duration, View view) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(duration);
		return animation;
	}
}
