/*
 * Sends hearing goal requests to Factory.instance.emonitor and passes the results on to the view.
 * The presenter is the callback for acceptTaskFeedback and getTaskDetails, and each completion
 * goes to the matching method on the view. Only acceptTaskFeedback checks reachability first, and
 * readAndSendHiState passes no callback.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import com.galvemex.distancesupport.common.dto.HearingGoalTask
import com.galvemex.distancesupport.common.error.MyPhonakError
import com.galvemex.distancesupport.model.emonitor.AcceptTaskFeedbackCallback
import com.galvemex.distancesupport.model.emonitor.GetTaskDetailsCallback
import com.galvemex.distancesupport.model.factory.Factory
import com.galvemex.phonak.dsapp.views.utils.offlineHandling.ReachabilityPresenter

/**
 * The view must also implement ReachabilityPresenter.View, or this cast throws when the presenter
 * is built.
 */
class HearingGoalPresenter(val view: HearingGoalContract.View): ReachabilityPresenter(view as ReachabilityPresenter.View),
    AcceptTaskFeedbackCallback, GetTaskDetailsCallback {
    fun readAndSendHiState(id: String){
        Factory.instance.emonitor.readAndSendHiState(id)
    }

    fun acceptTaskFeedback(relationshipId: String, explorationPeriodId: String, taskId: String, taskFeedbackRequest: Map<String, List<String>>){
        // When isOfflineAndDidNotifyView returns true, nothing is sent, so
        // acceptTaskFeedbackCompleted does not reach the view for this call.
        if(!isOfflineAndDidNotifyView())
            Factory.instance.emonitor.acceptTaskFeedback(relationshipId, explorationPeriodId, taskId, taskFeedbackRequest, this)
    }

    fun getTaskDetails(relationshipId: String, explorationPeriodId: String, taskId: String){
        Factory.instance.emonitor.getTaskDetails(relationshipId, explorationPeriodId, taskId, this)
    }

    override fun acceptTaskFeedbackCompleted(error: MyPhonakError?) {
        view.acceptTaskFeedbackCompleted(error)
    }

    override fun getTaskDetailsCallback(hearingGoalTask: HearingGoalTask?, error: MyPhonakError?) {
        view.getTaskDetailsCompleted(hearingGoalTask, error)
    }
}
