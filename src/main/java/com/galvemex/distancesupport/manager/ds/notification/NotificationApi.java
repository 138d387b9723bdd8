/*
 * Retrofit description of the push registration request.
 */
package com.galvemex.distancesupport.manager.ds.notification;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The notification backend under NOTIFICATION_URL (user token).
 */
interface NotificationApi {

    /**
     * Posts a JSON object of strings and reads back a string map, from which registrationId is
     * taken.
     */
    @POST
    Call<Map<String, String>> register(@Url String url, @Header("Authorization") String authorization,
                                       @Body Map<String, String> request);
}
