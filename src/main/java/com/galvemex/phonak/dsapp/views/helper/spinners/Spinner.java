/*
 * Image view that shows a progress drawable and rotates it with a preloaded rotate animation,
 * started and cleared on demand. All three constructors share one setup step that loads the
 * animation and attaches a listener. That listener swaps the interpolator so the spin speeds up at
 * the start, runs evenly on repeats and slows at the end.
 */
package com.galvemex.phonak.dsapp.views.helper.spinners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.galvemex.phonak.dsapp.R;

public class Spinner extends AppCompatImageView {
    private Animation rotate;

    public Spinner(Context context) {
        super(context);
        setAspect(context);
    }

    public Spinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setAspect(context);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAspect(context);
    }

    /**
     * Called by every constructor, so rotate is set as soon as the view exists.
     */
    private void setAspect(Context context){
        rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Acceleration with a factor of 0.8 ramps up gently into the first turn.
                animation.setInterpolator(new AccelerateInterpolator(0.8f));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setInterpolator(new DecelerateInterpolator());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Each repeat switches to constant speed.
                animation.setInterpolator(new LinearInterpolator());
            }
        });
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.spinner_big_progress));
    }

    public void startAnimation() {
        // Delegates to View.startAnimation with the preloaded animation; clearAnimation in
        // stopAnimation cancels it again.
        startAnimation(rotate);
    }


    public void stopAnimation(){
        clearAnimation();
    }
}
