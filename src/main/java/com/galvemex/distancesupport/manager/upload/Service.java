/*
 * Retrofit interface for the upload backend, with one POST per request. The URL, authorization,
 * content type, payload type, timestamp and analytics flag all come from the caller, and the body
 * is a raw RequestBody. The nested Factory builds the client.
 */
package com.galvemex.distancesupport.manager.upload;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The uploader backend: one POST per event report.
 */
public interface Service {

  @POST
  Call<ResponseBody> sendRequest(@Url String url,
                                 @Header("Authorization") String authorization,
                                 @Header("Content-Type") String contentType,
                                 @Header("X-Payload-Type") String payloadType,
                                 @Header("X-Timestamp") String iso8601Time,
                                 @Header("X-Allow-Analytics") boolean allowAnalytics,
                                 @Body RequestBody body);

  final class Factory {

    private Factory() {
    }

    /**
     * Builds a new Retrofit client on each call with no converter factory, so the body is sent
     * exactly as the given RequestBody and the response stays a raw ResponseBody.
     */
    public static Service create(String baseUrl) {
      return new Retrofit.Builder()
              .baseUrl(baseUrl + "/") // Retrofit requires a trailing '/' in the base URL
              .build()
              .create(Service.class);
    }
  }
}
