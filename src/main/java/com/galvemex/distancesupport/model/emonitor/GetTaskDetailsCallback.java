/*
 * Receives a task's details as a HearingGoalTask, together with the error of that request.
 */
package com.galvemex.distancesupport.model.emonitor;

import com.galvemex.distancesupport.common.dto.HearingGoalTask;
import com.galvemex.distancesupport.common.error.MyPhonakError;

public interface GetTaskDetailsCallback extends EMonitorCallback {

    void getTaskDetailsCallback(HearingGoalTask task, MyPhonakError error);
}
