/*
 * Plays the hide and show animation resources on any view, forcing a 100 ms duration, and switches
 * the view's visibility at the right moment: once hiding ends, or as showing begins.
 */
package com.renmetor.flux.utils;

import android.view.View;
import android.view.animation.Animation;

import com.renmetor.sportsauvergne.R;

public class AnimationUtils {

    public static void animateHide(final View view){

        Animation hide = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_hide_fab);
        // Overrides whatever duration the animation resource declares.
        hide.setDuration(100);
        view.startAnimation(hide);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only when the animation ends, so the hide animation stays
                // visible while it runs.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static void animateShow(final View view){

        Animation show = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_show_fab);
        show.setDuration(100);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible as the animation starts, because a GONE view would not be drawn
                // while animating in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(show);
    }

}
