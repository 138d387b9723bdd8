/*
 * Shows a list of coach marks in a dialog sized as a fraction of the screen. newInstance flattens
 * the entries into one int array of title/text/image triples, plus two size fractions, in the
 * arguments Bundle; onCreate rebuilds the entries from it in groups of three. onCreateView hosts a
 * CoachMarksSlider in modal size, and the popup, as the slider's callback, dismisses itself when
 * onFinish is called. The window size is set from the current display metrics when the view is
 * created and again on every onResume.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.galvemex.phonak.dsapp.R

class CoachMarkPopup : DialogFragment(), CoachMarksSlider.Callback {

    companion object {
        const val COACH_MARK_DATA = "COACH_MARK_DATA"
        const val SCREEN_WIDTH_PERCENTAGE = "SCREEN_WIDTH_PERCENTAGE"
        const val SCREEN_HEIGHT_PERCENTAGE = "SCREEN_HEIGHT_PERCENTAGE"
        /**
         * A fraction of 0.9 on a 1080-pixel-wide screen gives a 972-pixel-wide dialog.
         */
        private const val DEFAULT_SCREEN_PERCENTAGE = 0.9f

        fun newInstance(coachMarks: List<CoachMarkData>,
                        screenWidthPercentage: Float = DEFAULT_SCREEN_PERCENTAGE,
                        screenHeightPercentage: Float = DEFAULT_SCREEN_PERCENTAGE): CoachMarkPopup = CoachMarkPopup().apply {
            arguments = Bundle(3).apply {
                // Flattening gives title, text, image for each entry in turn, so two entries
                // become six ints.
                putIntArray(COACH_MARK_DATA,
                    coachMarks.flatMap { it.toArrayList() }.toIntArray())
                putFloat(SCREEN_WIDTH_PERCENTAGE, screenWidthPercentage)
                putFloat(SCREEN_HEIGHT_PERCENTAGE, screenHeightPercentage)
            }
        }
    }

    /**
     * Filled in onCreate from the arguments, before onCreateView hands it to the slider.
     */
    private val coachMarkData = mutableListOf<CoachMarkData>()
    private var screenWidthPercentage: Float = DEFAULT_SCREEN_PERCENTAGE
    private var screenHeightPercentage: Float = DEFAULT_SCREEN_PERCENTAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getIntArray(COACH_MARK_DATA)
                ?.toList()
                ?.windowed(3, 3, false)
                ?.map {
                    coachMarkData.add(
                        CoachMarkData(
                            Triple(it[0], it[1], it[2]))
                    )
                }
            // getFloat returns 0 for a missing key; newInstance always writes both keys.
            screenWidthPercentage = it.getFloat(SCREEN_WIDTH_PERCENTAGE)
            screenHeightPercentage = it.getFloat(SCREEN_HEIGHT_PERCENTAGE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return CoachMarksSlider(context!!).apply {
            // Passes this popup as the Callback so the slider's finish reaches onFinish; the three
            // strings label its previous, next and close controls.
            initialize(CoachMarksSlider.Initializer(childFragmentManager,
                coachMarkData,
                this@CoachMarkPopup, false,
                R.string.rc_coachmarks_previous,
                R.string.rc_coachmarks_next,
                R.string.rc_coachmarks_close))
            sizeType = CoachMarksSlider.MODAL
            // Sizes the window as soon as the view is built; onResume sizes it again.
            resize()
        }
    }

    override fun onFinish() {
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        resize()
    }

    private fun resize() {
        // Does nothing without a context; fractions are multiplied into pixels and truncated, e.g.
        // 2340 × 0.9 gives a height of 2106.
        context?.resources?.displayMetrics?.let { metrics ->
            val height = (metrics.heightPixels * screenHeightPercentage).toInt()
            val width = (metrics.widthPixels * screenWidthPercentage).toInt()
            // The layout is applied only if the dialog has a window; gravity keeps it centred on
            // screen.
            dialog!!.window?.run {
                setLayout(width,
                    height)
                setGravity(Gravity.CENTER)
            }
        }
    }
}
