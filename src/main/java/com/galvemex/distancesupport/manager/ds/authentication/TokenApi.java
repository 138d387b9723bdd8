/*
 * Retrofit description of the token request and its JSON reply.
 */
package com.galvemex.distancesupport.manager.ds.authentication;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The OAuth2 token endpoint.
 */
interface TokenApi {

    /**
     * Fields are sent form-encoded; the full URL is passed with each call and overrides the
     * service's base URL.
     */
    @FormUrlEncoded
    @POST
    Call<TokenResponse> token(@Url String url, @FieldMap Map<String, String> form);

    /**
     * One type serves both replies: access_token on success, and error with
     * privacy_version_to_accept in a refusal body.
     */
    class TokenResponse {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("error")
        String error;
        @SerializedName("privacy_version_to_accept")
        String privacyVersionToAccept;
    }
}
