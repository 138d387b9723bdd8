/*
 * Drains the event queue to the upload service with one blocking Retrofit call per event, always
 * from the head of the queue. send() posts each event with a bearer token and headers, then
 * deletes it unless the server answered 500 or more or the call threw. Either of those ends the
 * loop and leaves the event for a later send(). stop() sets a flag that is read after each event,
 * so it ends the loop between events, not during a call. In console-only mode, events are deleted
 * without any request.
 */
package com.galvemex.distancesupport.manager.upload;

import android.content.Context;
import android.util.Log;

import com.galvemex.distancesupport.common.preferences.AnalyticsPreferences;
import com.galvemex.distancesupport.manager.upload.eventreport.Action;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RequestSender {

  private static final String TAG = RequestSender.class.getSimpleName();

  private static final String CONTENT_TYPE =
          "application/vnd.galvemex.eventreport+json; version=";

  private static final String BEARER = "Bearer ";

  private static final int SERVER_ERROR = 500;
  private static final int SUCCESSFUL_CODE = 202;

  // self info
  private Service service;
  private Context context;
  private boolean consoleOnly;
  private EventQueue eventQueue;

  // cached real time values for service calls
  private String relativeUrl;

  private boolean isStopRequested;

  public RequestSender(Context context, boolean consoleOnly, EventQueue eventQueue, Service service,
                String relativeUrl) {
    this.context = context;
    this.consoleOnly = consoleOnly;
    this.eventQueue = eventQueue;
    this.service = service;
    this.relativeUrl = relativeUrl;
    isStopRequested = false;
  }

  /**
   * sends the whole queue from first till the last element till error accurs
   *
   * @param accessToken the access token
   * @return if all queue is successfully send
   */
  public boolean send(String accessToken) {
    // retry becomes true only on a server error or an I/O failure; the method returns its inverse.
    boolean retry = false;
    isStopRequested = false;
    try {
      InternalEvent event = eventQueue.getNextEvent();
      while (event != null && retry == false) {

        if (consoleOnly) {
          // do not send in console only mode
          Log.d(TAG, "sendRequest skipped because of consoleOnly flag");
          eventQueue.deleteEvent();
          event = eventQueue.getNextEvent();
        } else {
          int sendRequestRetValue = sendRequest(event, accessToken);
          // Example: 503 keeps the event at the head and ends the loop; 404 or 200 are logged as
          // errors and the event is deleted, since only 202 counts as success.
          if (sendRequestRetValue >= SERVER_ERROR) {
            Log.w(TAG, "sendRequest failed with server error code, retry later: " +
                    sendRequestRetValue);
            retry = true;
          } else {
            if (sendRequestRetValue != SUCCESSFUL_CODE) {
              Log.e(TAG, "sendRequest failed with error code " +
                      sendRequestRetValue + ". Request gets deleted");
            } else {
              Log.d(TAG, "sendRequest successful");
            }
            eventQueue.deleteEvent();
            event = eventQueue.getNextEvent();
          }
        }

        // A stop leaves retry false, so send() returns true even if events remain in the queue.
        if (isStopRequested) {
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      Log.w(TAG, "sendRequest failed with error, retry later. Error=" + e.toString());
      retry = true;
    }
    return retry == false;
  }

  public void stop() {
    this.isStopRequested = true;
  }

  /**
   * Returns the HTTP status code; execute() blocks the calling thread, and network failures
   * surface as IOException.
   */
  private int sendRequest(InternalEvent event, String accessToken) throws IOException {
    String authorization = BEARER + accessToken;
    String contentType = CONTENT_TYPE + event.getContentTypeVersion();
    Log.d(TAG, "sendingRequest with contentType: " + contentType);
    Log.d(TAG, "sendingRequest with payloadType: " + event.getPayloadType());

    // The JSON report is sent as text/plain; its real type travels in the separate content type
    // header built above.
    RequestBody body = RequestBody.create(
            MediaType.parse("text/plain"), event.getJsonString());
    String iso8601Time = TimestampFormatter.getDateTimeNowAsString();
    boolean allowAnalytics = evaluateAllowAnalytics(event.getAction());

    Call<ResponseBody> call = service.sendRequest(relativeUrl, authorization,
            contentType, event.getPayloadType(), iso8601Time,
            allowAnalytics,
            body);

    Response<ResponseBody> response = call.execute();
    Log.d(TAG, "sendRequest answer: " + response.toString());

    return response.code();
  }

  /**
   * WEARING_TIME and ACTIVITY_LOG are gated by the behavioural data preference; every other action
   * is gated by the usage data preference.
   */
  private boolean evaluateAllowAnalytics(Action action) {
    boolean allowAnalytics =
            AnalyticsPreferences.isAnalyticsUsageDataCollectionEnabled(context);
    if ((action == Action.WEARING_TIME) || (action == Action.ACTIVITY_LOG)) {
      allowAnalytics = AnalyticsPreferences.isAnalyticsBehaviouralDataCollectionEnabled(context);
    }

    return allowAnalytics;
  }
}
