/*
 * Retrofit description of the e-monitor endpoints; each call takes its absolute URL and the Bearer
 * header from the caller.
 */
package com.galvemex.distancesupport.manager.ds.emonitor;

import com.galvemex.distancesupport.common.dto.FeedbackInfo;
import com.galvemex.distancesupport.common.dto.FeedbackMessage;
import com.galvemex.distancesupport.common.dto.HearingGoalTask;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The e-monitor backend under EMONITOR_URL (user token).
 */
interface EMonitorApi {

    @GET
    Call<HearingGoalTask> getTask(@Url String url, @Header("Authorization") String authorization);

    /**
     * Posts the answers as a JSON object that maps each key to a list of strings; the reply body
     * is not read (Void).
     */
    @POST
    Call<Void> acceptTaskFeedback(@Url String url, @Header("Authorization") String authorization,
                                  @Body Map<String, List<String>> answers);

    /**
     * Returns the feedback as the backend created it, including the id the backend gave it.
     */
    @POST
    Call<FeedbackInfo> sendFeedback(@Url String url, @Header("Authorization") String authorization,
                                    @Body FeedbackInfo feedbackInfo);

    /**
     * The same call serves open feedbacks and the diary; EMonitorManagerDS picks the set through
     * the state query.
     */
    @GET
    Call<List<FeedbackInfo>> readFeedbacks(@Url String url, @Header("Authorization") String authorization);

    @GET
    Call<List<FeedbackMessage>> readMessages(@Url String url, @Header("Authorization") String authorization);

    @POST
    Call<Void> sendMessage(@Url String url, @Header("Authorization") String authorization,
                           @Body Map<String, String> message);
}
