/*
 * Shows one hearing goal task as a fragment: newInstance stores the task in the arguments,
 * onCreate reads it back and onCreateView fills the layout from it. When status is 4, the view
 * tallies the selected ratings into a summary. For any other status, it wires the start button.
 * That button opens a Popup with this fragment as its listener. The Popup's positive button
 * dismisses the dialog and calls onStartTask on the host activity, which onAttach requires to
 * implement OnHearingGoalFragmentInteractionListener.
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

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.galvemex.distancesupport.common.dto.QuestionKind
import com.galvemex.distancesupport.common.dto.RatingKind
import com.galvemex.distancesupport.common.utils.DateFormatTool
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.commonui.dialog.Popup
import com.galvemex.phonak.dsapp.views.helper.DownloadImageTask

/**
 * Log tag, used by onReplyClicked.
 */
private val TAG = HearingGoalOverviewFragment::class.java.simpleName

/**
 * A simple [Fragment] subclass.
 * Use the [HearingGoalOverviewFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HearingGoalOverviewFragment : Fragment(), Popup.DialogListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach, so a button press after detach
     * reaches no one.
     */
    private var listener: OnHearingGoalFragmentInteractionListener? = null
    /**
     * Holds the most recent dialog from onReplyClicked so that the Popup button callbacks can
     * dismiss it.
     */
    private var dialog: AlertDialog? = null

    /**
     * Assigned in onCreate from the arguments that newInstance sets, and read in onCreateView, so
     * the fragment must be created through newInstance or onCreateView throws.
     */
    private lateinit var hearingGoalTask: com.galvemex.distancesupport.common.dto.HearingGoalTask

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the entry under HEARING_GOAL_TASK is missing or of another type, the cast throws
        // here.
        arguments?.let { hearingGoalTask = it.getSerializable(HEARING_GOAL_TASK) as com.galvemex.distancesupport.common.dto.HearingGoalTask }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_hearing_goal_overview, container, false)

        // The task image view and the task's imageUrl are handed to DownloadImageTask, which runs
        // while the rest of the layout is filled.
        val imageTask = DownloadImageTask(view.findViewById(R.id.task_image))
        imageTask.execute(hearingGoalTask.imageUrl)


        view.findViewById<TextView>(R.id.hearing_goal_date).text = DateFormatTool.getDate(hearingGoalTask.createdAt)
        view.findViewById<TextView>(R.id.hearing_goal_hcp).text = "${hearingGoalTask.hcpFirstName} ${hearingGoalTask.hcpLastName}"
        view.findViewById<TextView>(R.id.hearing_goal_text).text = hearingGoalTask.goalText
        view.findViewById<TextView>(R.id.hearing_goal_task_desciption).text = hearingGoalTask.taskText

        // Status 4 shows the feedback summary instead of the start button
        if(hearingGoalTask.status == 4) {
            view.findViewById<View>(R.id.hearing_goal_feedback).visibility = View.GONE
            view.findViewById<View>(R.id.hearing_goal_button_start).visibility = View.GONE

            view.findViewById<TextView>(R.id.hearing_goal_status).let{
                it.text = getTaskStautsText(context!!,hearingGoalTask.status)
                it.setTextColor(context!!.getColor(R.color.colorPrimary))
            }


            // These strings collect the selected rating texts, one per line, for the summary.
            var positiveAnswers:String = ""
            var negativeAnswers:String = ""
            var satisfactionAnswer:String = ""
            // POSITIVE is only a default so resourceId always gets a value. If no GENEREAL
            // rating is selected, the icon is hidden below.
            var satisfactionAnswerType:RatingKind = RatingKind.POSITIVE


            // Only selected ratings count. For GENEREAL questions, each selected rating overwrites
            // the previous one, so the last one wins. Ratings on other questions are sorted by
            // type, and any type other than NEGATIVE or POSITIVE is ignored.
            hearingGoalTask.questions.forEach {question ->
                question.ratings.forEach { rating ->
                    if(rating.isSelected){
                        if(question.questionType == QuestionKind.GENEREAL){
                            satisfactionAnswer = rating.text
                            satisfactionAnswerType = rating.type
                        }else if(rating.type == RatingKind.NEGATIVE){
                            negativeAnswers += rating.text + "\n"
                        }else if(rating.type == RatingKind.POSITIVE){
                            positiveAnswers += rating.text + "\n"
                        }
                    }
                }
            }

            // dropLast(1) removes the trailing newline. For example, "Clear\nLoud\n" becomes
            // "Clear\nLoud", and an empty string stays empty.
            view.findViewById<TextView>(R.id.summary_was_good_text).text = positiveAnswers.dropLast(1)
            view.findViewById<TextView>(R.id.summary_was_not_good_text).text = negativeAnswers.dropLast(1)
            view.findViewById<TextView>(R.id.summary_satisfaction_text).text = satisfactionAnswer
            view.findViewById<ImageView>(R.id.satisfaction_icon).let {
                it.setImageDrawable(it.context.getDrawable(satisfactionAnswerType.resourceId))
                // INVISIBLE rather than GONE keeps the icon's space in the layout when no GENEREAL
                // rating was selected.
                it.visibility = if(satisfactionAnswer == "" ) View.INVISIBLE else View.VISIBLE
            }

        }else {
            // For every status other than 4, the summary is hidden and the start and feedback
            // views are used instead.
            view.findViewById<View>(R.id.summary_layout).visibility = View.GONE

            view.findViewById<TextView>(R.id.hearing_goal_status).let{
                it.text = getTaskStautsText(context!!,hearingGoalTask.status)
            }

            // The click only opens a confirmation dialog, and the task starts only from
            // onPositiveButtonClicked.
            view.findViewById<Button>(R.id.hearing_goal_button_start).setOnClickListener {
                onReplyClicked()
            }
            view.findViewById<TextView>(R.id.hearing_goal_feedback).visibility = View.VISIBLE
        }


        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host does not implement the listener, so a missing implementation fails on
        // attach rather than on a button press.
        if (context is OnHearingGoalFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnHearingGoalFragmentInteractionListener {
        fun onStartTask()
    }

    companion object {

        private const val HEARING_GOAL_TASK = "hearingGoalTask"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment HearingGoalOverviewFragment.
         */
        fun newInstance(hearingGoalTask: com.galvemex.distancesupport.common.dto.HearingGoalTask): HearingGoalOverviewFragment {
            return HearingGoalOverviewFragment().apply {
                // Keeping the task in the arguments lets onCreate read it again when the fragment
                // is recreated.
                arguments = Bundle().apply { putSerializable(HEARING_GOAL_TASK, hearingGoalTask) }
            }
        }
    }

    private fun onReplyClicked() {
        Log.d(TAG, "onReplyClicked")
        // Each click builds a new dialog and replaces the stored reference.
        dialog = getAskGiveFeedbackDialog()
        dialog?.show()
    }

    override fun onNegativeButtonClicked() {
        dialog?.dismiss()
    }

    override fun onPositiveButtonClicked() {
        // The dialog is dismissed first. onStartTask is then skipped if the fragment is already
        // detached and listener is null.
        dialog?.dismiss()

        listener?.onStartTask()
    }

    /**
     * This needs an attached fragment, because activity!! and context!! throw otherwise. Passing
     * this as the listener routes the two buttons to onPositiveButtonClicked and
     * onNegativeButtonClicked.
     */
    private fun getAskGiveFeedbackDialog(): AlertDialog = Popup(activity = activity!!, layoutResId = R.layout.dialog_alert_2_button_green,
            icon = R.drawable.icon_info,
            title = context!!.getString(R.string.em_hg_details_popup_title),
            description = context!!.getString(R.string.em_hg_details_popup_body),
            positiveButtonLabel = context!!.getString(R.string.em_hg_details_popup_button1),
            negativeButtonLabel = context!!.getString(R.string.em_hg_details_popup_button2), listener = this)
            .createDialog()

}
