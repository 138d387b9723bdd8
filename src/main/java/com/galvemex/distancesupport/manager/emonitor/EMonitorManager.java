package com.galvemex.distancesupport.manager.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;

import java.util.List;
import java.util.Map;

/**
 * Manages feedback mechanisms shown in the app.
 */

public interface EMonitorManager {

  /**
   * Sends a feedback to the backend system.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param feedbackInfo
   *          Information about the feedback.
   * @param callback
   *          The callback that will receive the identifier of the new feedback.
   *          Only present in case of success.
   */
  void sendFeedback(Map<String, Object> settings, String authenticationToken,
                    FeedbackInfo feedbackInfo, SendFeedbackCallback callback);

  /**
   * Reads information about all pending feedbacks.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param callback
   *          The callback that receives the pending feedbacks.
   */
  void readFeedbacks(Map<String, Object> settings, String authenticationToken,
                     ReadFeedbacksCallback callback);

  /**
   * Read information about all prepared tasks for the MyPhonak user.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param relationshipId
   *          Identifier of the relationship with the hearing-care professional.
   * @param explorationPeriodId
   *          Identifier of the exploration period the task belongs to.
   * @param taskId
   *          Identifier of the task. The task is presented in the language of the default locale.
   * @param callback
   *          The callback that receives the prepared tasks of the user.
   */
  void getTaskDetails(Map<String, Object> settings, String authenticationToken,
                      String relationshipId, String explorationPeriodId, String taskId,
                      GetTaskDetailsCallback callback);

  /**
   * Accepts a feedback task.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param relationshipId
   *          Identifier of the relationship with the hearing-care professional.
   * @param explorationPeriodId
   *          Identifier of the exploration period the task belongs to.
   * @param taskId
   *          The identifier of the task which feedback is accepted.
   * @param answers
   *          The answers to the task. The key is the question the value is a list of answers. Only
   *          one answer is allowed in most cases but in case of multiple choice question the value
   *          list will contain multiple entries.
   * @param callback
   *          Callback called on error or success result.
   */
  void acceptTaskFeedback(Map<String, Object> settings, String authenticationToken,
                          String relationshipId, String explorationPeriodId, String taskId,
                          Map<String, List<String>> answers,
                          AcceptTaskFeedbackCallback callback);

  /**
   * Returns all feedback messages of a requested feedback. This is used for to get the feedbacks of
   * the Hearing Diary.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param relationshipId
   *          Identifier of the relationship with the hearing-care professional.
   * @param feedbackId
   *          The identifier of the requested feedback hearing diary element.
   * @param callback
   *          The callback that receives the feedbacks.
   */
  void readFeedbackMessages(Map<String, Object> settings, String authenticationToken,
                            String relationshipId, String feedbackId, ReadFeedbackMessagesCallback callback);

  /**
   * Send a feedback message to the backend..
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param relationshipId
   *          Identifier of the relationship with the hearing-care professional.
   * @param feedbackId
   *          The identifier of the feedback to which the message should be sent.
   * @param message
   *          Message to send.
   * @param callback
   *          Called on success or failure.
   */
  void sendFeedbackMessage(Map<String, Object> settings, String authenticationToken,
                           String relationshipId, String feedbackId, String message,
                           SendFeedbackMessageCallback callback);

  /**
   * Returns all finalized feedbacks for the MyPhonak user. This is used for to get the history of
   * Hearing Diary.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param callback
   *          The callback that receives the feedbacks.
   */
  void readHearingDiary(Map<String, Object> settings, String authenticationToken,
                        ReadFeedbacksCallback callback);
}
