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
   * @param feedbackId
   *          Identifier of the feedback to return the details of the task for.
   * @param localeCode
   *          Specifies the language that should be used for presenting the task.
   * @param callback
   *          The callback that receives the prepared tasks of the user.
   */
  void getTaskDetails(Map<String, Object> settings, String authenticationToken,
                      String feedbackId, String localeCode, GetTaskDetailsCallback callback);

  /**
   * Accepts a feedback task.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param feedbackId
   *          The identifier of the feedback which task is accepted.
   * @param localeCode
   *          Specifies the language that should be used for presenting the task.
   * @param answers
   *          The answers to the task. The key is the question the value is a list of answers. Only
   *          one answer is allowed in most cases but in case of multiple choice question the value
   *          list will contain multiple entries.
   * @param callback
   *          Callback called on error or success result.
   */
  void acceptTaskFeedback(Map<String, Object> settings, String authenticationToken,
                          String feedbackId, String localeCode, Map<String, List<String>> answers,
                          AcceptTaskFeedbackCallback callback);

  /**
   * Returns all feedback messages of a requested feedback. This is used for to get the feedbacks of
   * the Hearing Diary.
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param feedbackId
   *          The identifier of the requested feedback hearing diary element.
   * @param localeCode
   *          Specifies the language that should be used for presenting the task.
   * @param callback
   *          The callback that receives the feedbacks.
   */
  void readFeedbackMessages(Map<String, Object> settings, String authenticationToken,
                            String feedbackId, String localeCode, ReadFeedbackMessagesCallback callback);

  /**
   * Send a feedback message to the backend..
   *
   * @param settings
   *          Settings which influence the data exchanged.
   * @param authenticationToken
   *          The token that authenticates the MyPhonak user.
   * @param feedbackId
   *          The identifier of the feedback to which the message should be sent.
   * @param localeCode
   *          Specifies the language that should be used for presenting the task.
   * @param message
   *          Message to send.
   * @param callback
   *          Called on success or failure.
   */
  void sendFeedbackMessage(Map<String, Object> settings, String authenticationToken,
                           String feedbackId, String localeCode, String message,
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
