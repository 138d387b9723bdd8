/*
 * One page of the coach-mark pager, showing one CoachMarkData's title, text and Lottie animation.
 * The entry goes in through create as a Serializable argument and is read back in onCreateView,
 * which also keeps the animation view. onShow starts the animation and onDestroyView pauses it.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.galvemex.phonak.dsapp.R

class CoachMarksDetailFragment : Fragment(), CoachMarksDetail {

    companion object {

        private val TAG = CoachMarksDetailFragment::class.java.simpleName

        private const val DATA = "data"

        fun create(data: CoachMarkData): CoachMarksDetailFragment = CoachMarksDetailFragment().apply {
            arguments = Bundle().apply { putSerializable(DATA, data) }
        }
    }

    /**
     * Set in onCreateView; onShow and onDestroyView read it, so calling either earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var animationView: LottieAnimationView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
            R.layout.fragment_coachmarks_details, container, false)
        // A missing or wrong-typed argument gives null; the views then keep their layout content
        // and an error is logged.
        val data = arguments?.getSerializable(DATA) as? CoachMarkData
        val titleText: TextView = view.findViewById(R.id.text_title)
        val detailsText: TextView = view.findViewById(R.id.text_details)
        animationView = view.findViewById(R.id.animation_view)

        data?.let {
            titleText.setText(data.title)
            detailsText.setText(data.text)
            // Passed to setAnimation as a raw resource id, so imageId must name an animation
            // resource.
            animationView.setAnimation(data.imageId)
        } ?: Log.e(TAG, "Unexpected data")
        return view
    }

    override fun onShow() {
        animationView.playAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animationView.pauseAnimation()
    }
}
