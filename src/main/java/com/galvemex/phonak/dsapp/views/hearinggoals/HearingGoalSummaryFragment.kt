/*
 * Shows the outcome of one hearing goal task. The chosen ratings are split into three parts: a
 * general satisfaction line with an icon, a list of what was good and a list of what was not.
 * newInstance packs the answers and the task into the arguments. onAttach requires the host to
 * implement OnSummaryFragmentInteractionListener, onCreate unpacks the arguments, and onCreateView
 * looks up every chosen rating id in the task's questions before filling the views. The send
 * button only forwards to the host's send().
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galvemex.distancesupport.common.dto.HearingGoalTask
import com.galvemex.distancesupport.common.dto.QuestionKind
import com.galvemex.distancesupport.common.dto.Rating
import com.galvemex.distancesupport.common.dto.RatingKind
import com.galvemex.phonak.dsapp.R

class HearingGoalSummaryFragment : Fragment() {

    /**
     * Implemented by the host activity; send() is called when the user taps the send button.
     */
    interface OnSummaryFragmentInteractionListener {
        fun send()
    }

    /**
     * Set in onAttach and cleared in onDetach, so send is only forwarded while the fragment is
     * attached.
     */
    private var listener: OnSummaryFragmentInteractionListener? = null
    /**
     * Keys are question ids and values are the chosen rating ids. Only onCreate sets this, from
     * the arguments that newInstance gives.
     */
    private lateinit var results: Map<String, List<String>>
    private lateinit var hearingGoalTask: HearingGoalTask

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments neither lateinit field is set and onCreateView fails, so the fragment
        // has to come from newInstance.
        arguments?.let {
            // Stored as a list of pairs, so the answers keep their order.
            results = (it.getSerializable(RESULTS) as List<Pair<String, List<String>>>).toMap()
            hearingGoalTask = it.getSerializable(HEARING_GOAL_TASK) as HearingGoalTask
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_hearing_goal_summary, container, false)

        view.findViewById<Button>(R.id.button_send).setOnClickListener { onSendClicked() }

        // Defaults used when no general question was answered: the positive icon is still loaded,
        // but it is hidden further down because the text stays empty.
        var generalQuestionSatisfactionRating: RatingKind = RatingKind.POSITIVE
        var generalQuestionSatisfactionText = ""

        var wasGoodText = ""
        var wasNotGoodText = ""
        // Each rating id is looked up across all questions of the task. Ids that match no rating
        // are skipped. A general answer goes to the satisfaction line whatever its kind, and other
        // ratings that are neither NEGATIVE nor POSITIVE are dropped.
        results.forEach { (questionId: String, answerIds: List<String>?) ->

            for (answerId in answerIds as List<String>) {
                val result = findRating(answerId)
                // If several answers belong to a general question, the last one wins.
                if(result != null && isGeneralQuestion(questionId))
                {
                    generalQuestionSatisfactionText = result.text
                    generalQuestionSatisfactionRating = result.type
                }
                else if(result?.type == RatingKind.NEGATIVE)
                {
                    wasNotGoodText += result.text + "\n"
                }
                else if(result?.type == RatingKind.POSITIVE)
                {
                    wasGoodText += result.text + "\n"
                }
            }
        }

        val wasGoodTextView = view.findViewById<TextView>(R.id.summary_was_good_text)
        // Every entry ends in a newline, so dropLast(1) removes only the trailing one: "Clear\n" +
        // "Quiet\n" becomes "Clear\nQuiet", and an empty string stays empty.
        wasGoodTextView.text = wasGoodText.dropLast(1)

        val wasNotGoodTextView = view.findViewById<TextView>(R.id.summary_was_not_good_text)
        wasNotGoodTextView.text = wasNotGoodText.dropLast(1)

        val generalSatisfactionText = view.findViewById<TextView>(R.id.summary_satisfaction_text)
        generalSatisfactionText.text = generalQuestionSatisfactionText

        val generalSatisfactionImage = view.findViewById<ImageView>(R.id.satisfaction_icon)
        generalSatisfactionImage.setImageDrawable(generalSatisfactionImage.context.getDrawable(generalQuestionSatisfactionRating.resourceId))
        generalSatisfactionImage.visibility = if(generalQuestionSatisfactionText == "") View.INVISIBLE else View.VISIBLE

        return view
    }

    private fun isGeneralQuestion(questionId: String): Boolean
    {
        // The first question with this id decides; an unknown id counts as not general.
        for(question in hearingGoalTask.questions)
        {
            if(question.id == questionId) return question.questionType == QuestionKind.GENEREAL
        }
        return false
    }

    private fun findRating(ratingId: String) : Rating?
    {
            // Searches every question in order and returns the first rating with this id, even if
            // it belongs to a different question than the one answered.
            for(question in hearingGoalTask.questions)
            {
                val foundRatings = question.ratings.filter { rating -> rating.id == ratingId }
                foundRatings.forEach { foundRating ->
                    return foundRating
                }
            }
        return null
    }

    private fun onSendClicked() {
        Log.d(TAG, "onNextClicked")

        listener?.send()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSummaryFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        private val TAG = GiveFeedbackFragment::class.java.simpleName

        private const val RESULTS = "results"
        private const val HEARING_GOAL_TASK = "hearingGoalTask"

        fun newInstance(results: Map<String, List<String>>, hearingGoalTask: HearingGoalTask) =
                HearingGoalSummaryFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(RESULTS, ArrayList(results.toList()))
                        putSerializable(HEARING_GOAL_TASK, hearingGoalTask)
                    }
                }
    }
}
