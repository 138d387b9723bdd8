/*
 * Declares the calls the hearing-goal view must handle on top of the reachability ones: finishing
 * for a known reason, and the results of accepting task feedback and of loading a task's details,
 * each with an error or null.
 */
package com.galvemex.phonak.dsapp.views.hearinggoals

import com.galvemex.distancesupport.common.dto.HearingGoalTask
import com.galvemex.distancesupport.common.error.MyPhonakError
import com.galvemex.phonak.dsapp.views.utils.offlineHandling.ReachabilityPresenter

/**
 * Contract between the hearing-goal screen and its presenter.
 */
interface HearingGoalContract {

    interface View : ReachabilityPresenter.View {
        fun finishDueToKnownReason()

        fun acceptTaskFeedbackCompleted(error: MyPhonakError?)

        fun getTaskDetailsCompleted(hearingGoalTask: HearingGoalTask?, error: MyPhonakError?)
    }
}
