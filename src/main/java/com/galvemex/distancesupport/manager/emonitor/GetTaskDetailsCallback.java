/*
 * Callback interface whose single method receives a HearingGoalTask and an error together.
 */
package com.galvemex.distancesupport.manager.emonitor;

import com.galvemex.distancesupport.common.dto.HearingGoalTask;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface GetTaskDetailsCallback {

    void getTaskDetailsCallback(HearingGoalTask task, MyPhonakError error);
}
