/*
 * Shows one feedback question with its ratings and reports the chosen ratings to the hosting
 * activity. newInstance stores the question, the last flag and the counters as arguments, and
 * onCreate reads them back. onCreateView builds the rating entries once and binds them to a
 * single-select or multi-select list adapter, depending on the question type. The ratings list
 * holds the selection state that the adapters and onNextClicked share, and its entries match
 * question.ratings by index. The Next button hands the selection to the listener, which onAttach
 * requires the host to implement and onDetach clears.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galvemex.distancesupport.common.dto.Question
import com.galvemex.distancesupport.common.dto.QuestionKind
import com.galvemex.distancesupport.common.dto.Rating
import com.galvemex.phonak.dsapp.R

/**
 * Use this classes newInstance factory method to
 * create an instance of this fragment.
 */
class GiveFeedbackFragment : Fragment() {
    /**
     * Set only in onAttach, so a click after detach reports nothing.
     */
    private var listener: OnGiveFeedbackFragmentInteractionListener? = null
    private lateinit var question: Question
    private var isLast = false
    private var currentQuestionNumber = 0
    private var totalNumberOfQuestions = 0
    /**
     * Kept on the fragment rather than on the view, so selections outlive a rebuilt view while the
     * fragment instance lives.
     */
    private val ratings = mutableListOf<RatingEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the arguments, which a fragment re-created by the system gets back too.
        arguments?.let {
            question = it.getSerializable(QUESTION) as Question
            isLast = it.getBoolean(IS_LAST)
            currentQuestionNumber = it.getInt(CURRENT_QUESTION_NUMBER)
            totalNumberOfQuestions = it.getInt(TOTAL_NUMBER_OF_QUESTIONS)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_hearing_goal_feedback, container, false)

        val nextButton: Button = rootView.findViewById(R.id.button_next)
        // On the last question the button reads as finish, and on any other question as next.
        nextButton.text = if (isLast) context?.getString(R.string.em_hg_questions_button_finish)
        else context?.getString(R.string.em_hg_questions_button_next)

        // For GENEREAL questions Next starts disabled until some entry is selected, and the
        // single-select adapter is given the button. For every other kind the user may go on with
        // nothing selected.
        val buttonState = if (question.questionType == QuestionKind.GENEREAL) ratings.any { it.isSelected } else true
        nextButton.isEnabled = buttonState
        nextButton.setOnClickListener { onNextClicked() }

        val questionText = rootView.findViewById<TextView>(R.id.question_text)
        // For example, question 2 of 5 with the text "How loud?" shows as "2/5 How loud?".
        questionText.text = "$currentQuestionNumber/$totalNumberOfQuestions ${question.text}"

        // The list is filled only when it is empty, so a rebuilt view keeps the earlier selections
        // instead of resetting them.
        if (ratings.isEmpty()) {
            // Each Rating is destructured by position, with its third component as the text and
            // its fourth as the kind. Every entry starts unselected.
            ratings.addAll(question.ratings.map { (_, _, text, ratingKind) ->
                RatingEntry(text, false, ratingKind)
            })
        }

        if (question.questionType == QuestionKind.GENEREAL) {
            val adapter = RatingsAdapterSingleSelect(context!!, ratings, nextButton)
            rootView.findViewById<ListView>(R.id.rating_list)!!.adapter = adapter
        } else {
            val adapter = RatingsAdapterMultiSelect(context!!, ratings)
            rootView.findViewById<ListView>(R.id.rating_list)!!.adapter = adapter
        }

        return rootView
    }

    private fun onNextClicked() {
        Log.d(TAG, "onNextClicked")
        // Matches entries to ratings by index. For example, if entries 0 and 2 are selected, the
        // listener gets question.ratings[0] and question.ratings[2]. This works because both lists
        // are in the same order.
        listener?.onNext(ratings.withIndex().filter { it.value.isSelected }.map { question.ratings[it.index] })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here surfaces a host that lacks the interface as soon as the fragment attaches.
        if (context is OnGiveFeedbackFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener");
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnGiveFeedbackFragmentInteractionListener {
        fun onNext(result: List<Rating>)
    }

    companion object {

        private val TAG = GiveFeedbackFragment::class.java.simpleName

        private const val QUESTION = "question"
        private const val IS_LAST = "isLast"
        private const val CURRENT_QUESTION_NUMBER = "currentQuestionNumber"
        private const val TOTAL_NUMBER_OF_QUESTIONS = "totalNumberOfQuestions"

        /**
         * The values go into the arguments, which onCreate reads. Since question is lateinit,
         * onCreateView fails on an instance not created through this method.
         */
        fun newInstance(
                question: Question, last: Boolean, currentQuestionNumber: Int,
                totalNumberOfQuestions: Int
        ): GiveFeedbackFragment {
            val fragment = GiveFeedbackFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(QUESTION, question)
                putBoolean(IS_LAST, last)
                putInt(CURRENT_QUESTION_NUMBER, currentQuestionNumber)
                putInt(TOTAL_NUMBER_OF_QUESTIONS, totalNumberOfQuestions)
            }
            return fragment
        }
    }
}
