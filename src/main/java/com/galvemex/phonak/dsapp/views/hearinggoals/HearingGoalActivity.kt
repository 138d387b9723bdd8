/*
 * Runs a hearing-goal feedback flow. It loads a task through the presenter and shows an overview
 * fragment. It then shows one feedback fragment per question, then a summary, and finally sends
 * the collected answers and opens a result activity. Each shown fragment is appended to
 * `fragments`, and back navigation pops the last one and shows the previous one again.
 * `currentQuestionNumber` is kept in step with that stack so the visible question matches the
 * index. Answers go into `results` by question id, so answering a question again overwrites its
 * earlier answer.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.galvemex.distancesupport.common.dto.HearingGoalTask
import com.galvemex.distancesupport.common.dto.Question
import com.galvemex.distancesupport.common.dto.Rating
import com.galvemex.distancesupport.common.error.MyPhonakError
import com.galvemex.phonak.dsapp.R
import com.galvemex.phonak.dsapp.views.hearingdiary.ShowSpinnerFragment
import com.galvemex.phonak.dsapp.views.hearingdiary.ThankYouSurveyActivity
import com.galvemex.phonak.dsapp.views.hearingdiary.ThankyouActivity
import com.galvemex.phonak.dsapp.views.helper.spinners.SpinnerDoubleTextView
import com.galvemex.phonak.dsapp.views.helper.spinners.SpinnerTextView
import com.galvemex.phonak.dsapp.views.menu.SettingsToolbarFragment

class HearingGoalActivity : AppCompatActivity(), HearingGoalContract.View,
    HearingGoalOverviewFragment.OnHearingGoalFragmentInteractionListener,
    GiveFeedbackFragment.OnGiveFeedbackFragmentInteractionListener,
    HearingGoalSummaryFragment.OnSummaryFragmentInteractionListener {

    companion object {
        private const val TASK_ID = "TASK_ID"
        private const val RELATIONSHIP_ID = "RELATIONSHIP_ID"
        private const val EXPLORATION_PERIOD_ID = "EXPLORATION_PERIOD_ID"

        fun getStartActivityIntent(
            context: Context,
            taskId: String,
            relationshipId: String,
            explorationPeriodId: String
        ) = Intent(context, HearingGoalActivity::class.java).apply {
            putExtra(TASK_ID, taskId)
            putExtra(RELATIONSHIP_ID, relationshipId)
            putExtra(EXPLORATION_PERIOD_ID, explorationPeriodId)
        }
    }

    /**
     * Manual back stack. The last element is the fragment currently visible, and onResume and
     * onBackPressed both rely on that.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Maps each question id to the ids of the ratings chosen for it. It is shown by the summary
     * and sent in send().
     */
    private val results = mutableMapOf<String, List<String>>()

    private lateinit var taskId: String
    private lateinit var relationshipId: String
    private lateinit var explorationPeriodId: String

    private lateinit var presenter: HearingGoalPresenter
    private lateinit var spinner: SpinnerDoubleTextView

    private lateinit var hearingGoalTask: HearingGoalTask
    /**
     * 1-based index of the shown question, with 0 meaning none is shown yet. With 3 questions,
     * value 3 is the last one and reads list index 2.
     */
    private var currentQuestionNumber = 0

    /**
     * True between send() and acceptTaskFeedbackCompleted or finishedBecauseOffline. This stops
     * onResume from replacing the spinner fragment, which is not in the stack.
     */
    private var backendCallRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hearing_goal)
        spinner = findViewById<SpinnerDoubleTextView>(R.id.spinner).apply {
            setSpinnerState(SpinnerTextView.SpinnerState.ON)
            visibility = View.VISIBLE
        }

        // All three ids are required, and a missing extra aborts creation with an exception.
        taskId = intent.getStringExtra(TASK_ID) ?: throw IllegalArgumentException()
        relationshipId = intent.getStringExtra(RELATIONSHIP_ID) ?: throw IllegalArgumentException()
        explorationPeriodId =
            intent.getStringExtra(EXPLORATION_PERIOD_ID) ?: throw IllegalArgumentException()

        results.clear()

        presenter = HearingGoalPresenter(this)
        overrideBackClickInToolbar()
        // Runs only after the presenter and ids are set. The overview appears only when
        // getTaskDetailsCompleted reports no error.
        presenter.getTaskDetails(relationshipId, explorationPeriodId, taskId)
    }

    override fun onResume() {
        super.onResume()
        // Shows the top of the stack again on return, for example from a result activity.
        if (!backendCallRunning && fragments.isNotEmpty()) {
            setFragment(fragments.last())
        }
    }

    override fun finishDueToKnownReason() {
        // Do nothing.
    }

    override fun onNext(result: List<Rating>) {
        // Reads the question before any advance, so the answer is stored under the question just
        // answered.
        val currentQuestionId = getCurrentQuestion().id
        results[currentQuestionId] = result.map { it.id }
        if (isLastQuestion()) {
            showSummary()
        } else {
            showNextQuestion()
        }
    }

    override fun onStartTask() {
        // Resetting to 0 lets showNextQuestion move to question 1, including when the task is
        // started again from the overview.
        presenter.readAndSendHiState(taskId)
        currentQuestionNumber = 0
        showNextQuestion()
    }

    private fun showNextQuestion() {
        // Incrementing first takes the counter from 0 to 1, so the first call shows list index 0.
        currentQuestionNumber += 1
        val question = getCurrentQuestion()
        val isLastQuestion = isLastQuestion()
        val fragment =
            GiveFeedbackFragment.newInstance(
                question, isLastQuestion,
                currentQuestionNumber, hearingGoalTask.questions.size
            )
        // Pushed before display so back navigation can return to it.
        fragments += fragment
        setFragment(fragment)
    }

    private fun showSummary() {
        val fragment = HearingGoalSummaryFragment.newInstance(results, hearingGoalTask)
        fragments += fragment
        setFragment(fragment)
    }

    override fun send() {
        backendCallRunning = true
        presenter.acceptTaskFeedback(relationshipId, explorationPeriodId, taskId, results)
        // The spinner fragment is not pushed, so back navigation skips it.
        val fragment = ShowSpinnerFragment()
        val bundle = Bundle().apply {
            putInt(
                "SPINNER_TITLES_RESOURCE",
                R.array.send_feedback_spinner_titles
            )
        }
        fragment.arguments = bundle
        setFragment(fragment)
    }

    override fun onBackPressed() {
        // With only the overview left, or nothing on failed loading, the activity is left
        // normally.
        if (fragments.size <= 1) {
            super.onBackPressed()
        } else {
            val lastFragment = fragments.last()
            // Popping a question steps the counter back. Popping the summary does not, because the
            // counter still points at the last question, which is shown again. For example, with 3
            // questions, popping the summary leaves the counter at 3 and shows question 3.
            if (lastFragment is GiveFeedbackFragment) {
                currentQuestionNumber -= 1
            }
            fragments.remove(lastFragment)
            setFragment(fragments.last())
        }
    }

    override fun getTaskDetailsCompleted(hearingGoalTask: HearingGoalTask?, error: MyPhonakError?) {
        if (error == null) {
            spinner.visibility = View.INVISIBLE
            // A null task without an error throws here.
            this.hearingGoalTask = hearingGoalTask!!.apply {
                val fragment = HearingGoalOverviewFragment.newInstance(this)
                fragments += fragment
                setFragment(fragment)
            }
        } else {
            // No fragment is pushed on failure, so the stack stays empty.
            spinner.setSpinnerState(SpinnerTextView.SpinnerState.FAIL)
        }
    }

    override fun acceptTaskFeedbackCompleted(error: MyPhonakError?) {
        // Cleared so the next onResume restores the last stacked fragment.
        backendCallRunning = false
        // Success opens the survey screen, and an error opens the thank-you screen with failure
        // texts. This activity is not finished.
        val intent =
            if (error == null) {
                Intent(this, ThankYouSurveyActivity::class.java)
            } else {
                ThankyouActivity.getThankyouActivityIntent(
                    this,
                    R.string.em_hd_title,
                    getString(R.string.em_fb_sent_error_failure_subtitle),
                    getString(R.string.em_fb_sent_error_failure_body),
                    R.drawable.icon_warning,
                    true,
                    false
                )
            }
        startActivity(intent)
    }

    override fun finishedBecauseOffline() {
        backendCallRunning = false
        startActivity(
            ThankyouActivity.getThankyouActivityIntent(
                this,
                R.string.em_hd_title,
                getString(R.string.em_fb_sent_error_offline_subtitle),
                getString(R.string.em_fb_sent_error_offline_body),
                R.drawable.icon_warning,
                true,
                false
            )
        )
    }

    /**
     * Makes the toolbar back button pop the fragment stack the same way the system back does. The
     * cast throws if the toolbar fragment is absent.
     */
    private fun overrideBackClickInToolbar() {
        (supportFragmentManager.findFragmentById(R.id.toolbarfragment) as SettingsToolbarFragment)
            .view?.apply {
                findViewById<View>(R.id.back_button)?.setOnClickListener {
                    onBackPressed()
                }
            }
    }

    private fun setFragment(fragment: Fragment) {
        // Uses replace without addToBackStack, because the `fragments` list handles back
        // navigation.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    /**
     * Requires currentQuestionNumber to be at least 1.
     */
    private fun getCurrentQuestion(): Question =
        hearingGoalTask.questions[currentQuestionNumber - 1]

    private fun isLastQuestion(): Boolean = currentQuestionNumber == hearingGoalTask.questions.size
}
