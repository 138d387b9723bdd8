package com.galvemex.distancesupport.manager.ds.common;

import com.galvemex.distancesupport.common.error.MyPhonakError;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared parts of the backend clients: a Retrofit service for a base URL read from the settings,
 * the Bearer header, and the error of a failed response.
 */
public final class BackendClient {

    private static final int TIMEOUT_SECONDS = 30;
    private static final String BEARER = "Bearer ";

    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    private BackendClient() {
    }

    /**
     * The base URL under the given settings key, without a trailing '/'.
     */
    public static String baseUrl(Map<String, Object> settings, String key) throws MyPhonakError {
        Object url = settings.get(key);
        if (!(url instanceof String) || ((String) url).isEmpty()) {
            throw new MyPhonakError(key + " not configured");
        }
        String baseUrl = (String) url;
        return baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public static <T> T create(String baseUrl, Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/") // Retrofit requires a trailing '/' in the base URL
                .addConverterFactory(GsonConverterFactory.create())
                .client(OK_HTTP_CLIENT)
                .build()
                .create(api);
    }

    public static String bearer(String token) {
        return BEARER + token;
    }

    public static MyPhonakError error(Response<?> response) {
        String body = "";
        try {
            if (response.errorBody() != null) {
                body = response.errorBody().string();
            }
        } catch (IOException e) {
            body = e.toString();
        }
        return new MyPhonakError("HTTP " + response.code() + " " + body);
    }

    public static MyPhonakError error(Throwable throwable) {
        return new MyPhonakError(String.valueOf(throwable));
    }

    /**
     * Result of one call: the body, or the error of a failed response or transport.
     */
    public interface Result<T> {
        void done(T body, MyPhonakError error);
    }

    public static <T> void enqueue(Call<T> call, final Result<T> result) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                if (response.isSuccessful()) {
                    result.done(response.body(), null);
                } else {
                    result.done(null, error(response));
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                result.done(null, error(t));
            }
        });
    }
}
