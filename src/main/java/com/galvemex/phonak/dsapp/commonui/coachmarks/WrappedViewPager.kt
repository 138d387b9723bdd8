/*
 * A ViewPager that, when wrapHeight is on and its parent leaves the height open, takes the height
 * of its tallest child. Each child is measured with an unbounded height. The largest result then
 * becomes an exact height for the final measure.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import kotlin.properties.Delegates

class WrappedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /**
     * The callback skips invalidate when the same value is set again.
     */
    var wrapHeight: Boolean by Delegates.observable(false){property, oldValue, newValue ->
        if(newValue != oldValue)
            invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalHeightMeasureSpec = heightMeasureSpec
        if(wrapHeight){
            val heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec)

            // An EXACTLY height from the parent is passed through unchanged.
            if ((heightMeasureSpecMode == MeasureSpec.UNSPECIFIED || heightMeasureSpecMode == MeasureSpec.AT_MOST)) {
                // super has to be called in the beginning so the child views can be initialized.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                val mode = MeasureSpec.EXACTLY
                var maxHeight = 0
                getChildren(this).map {
                    // An unspecified height lets each child report its natural height.
                    measureChild(it, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                    it.measuredHeight
                }.also {
                    // With no children the height falls back to 0.
                    maxHeight = it.maxOrNull() ?: 0
                }
                // Children of 120 and 300 pixels give an exact spec of 300.
                finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode )
            }
        }
        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec)
    }

    private fun getChildren(viewGroup: ViewGroup): List<View> {
        // When childCount is 0 the range 0..-1 is empty, so an empty list is returned.
        return IntRange(0, viewGroup.childCount-1)
            .map { viewGroup.getChildAt(it) }
    }
}
