/*
 * Moves a ViewPager one page forward or back by faking a drag over a timed animation. moveToNext
 * and moveToPrevious cancel any running animation, reset the last drag position, set the
 * direction, begin a fake drag and start a new ValueAnimator. Each animator frame passes the
 * change since the previous frame to fakeDragBy. Ending or cancelling the animation closes the
 * fake drag. The animated span runs from the pager's start padding to its width minus end padding,
 * read when each move starts.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.text.BidiFormatter
import androidx.viewpager.widget.ViewPager

/** Animator for [ViewPager] items, allows next and previous page navigation. */
class ViewPagerAnimator(val viewPager: ViewPager) :
    Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {


    /**
     * Read only when an animator is created, so a change applies to the next move.
     */
    var duration: Long = 800L
    private var valueAnimator: ValueAnimator? = null
    private var oldDragPosition: Int = 0
    private var reverse: Boolean = false


    private fun createAnimator(): ValueAnimator {
        return ValueAnimator.ofInt(
            viewPager.paddingStart,
            viewPager.width - viewPager.paddingEnd
        ).apply {
            addListener(this@ViewPagerAnimator)
            addUpdateListener(this@ViewPagerAnimator)
            duration = this@ViewPagerAnimator.duration
            interpolator = AccelerateDecelerateInterpolator()
        }
    }




    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * endFakeDrag is guarded because ViewPager throws when no fake drag is in progress.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (viewPager.isFakeDragging) {
            viewPager.endFakeDrag()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        if (viewPager.isFakeDragging) {
            viewPager.endFakeDrag()
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }


    /**
     *  This allows an animated transition between the previous and current position on the
     *  [ViewPager].
     */
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val dragPosition = valueAnimator.animatedValue as Int

        // Only the difference since the last frame is dragged; values 100 then 130 give an offset
        // of 30.
        val dragOffset = dragPosition - oldDragPosition
        oldDragPosition = dragPosition

        // Sign should be +1 or -1 to define left/right and forward/reverse animation
        val sign = (if (reverse) 1 else -1) * (if (isRtl()) -1 else 1)

        // With an offset of 30 going forward in left-to-right, this drags by -30.
        viewPager.fakeDragBy((sign*dragOffset).toFloat())
    }

    /**  Animate ViewPager items towards the next position. */
    fun moveToNext() {
        // Cancelling fires onAnimationCancel and onAnimationEnd, which close the previous fake
        // drag before a new one begins.
        valueAnimator?.cancel()
        oldDragPosition = 0
        reverse = false

        viewPager.beginFakeDrag()
        valueAnimator = createAnimator()
        valueAnimator?.start()
    }

    /** Animate ViewPager items towards the previous position. */
    fun moveToPrevious() {
        valueAnimator?.cancel()
        oldDragPosition = 0
        reverse = true

        valueAnimator = createAnimator()
        viewPager.beginFakeDrag()
        valueAnimator?.start()
    }

    /**
     * Uses the default-locale BidiFormatter, not the pager's own layout direction.
     */
    fun isRtl(): Boolean {
        val bidiFormatter = BidiFormatter.getInstance();
        return bidiFormatter.isRtlContext;
    }
}
