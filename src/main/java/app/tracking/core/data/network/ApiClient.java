/*
 * Hands out the Retrofit ApiService. The Retrofit instance is built lazily from the stored base
 * URL or, when none is stored, from the configured default. That instance lives in
 * SessionManager.client, which the session code shares, while the service and the client it came
 * from are cached here. Comparing those two on each call lets a rebuilt client replace a stale
 * service.
 */
package app.tracking.core.data.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import base.http.app.api.ApiConfig;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client for the stored server URL; SessionManager.client = null makes the next call rebuild it. */
public class ApiClient {

    private static ApiService service;
    private static Retrofit serviceClient;

    public static ApiService getApiService(Context context) {
        // The default URL is read on every call, even when the cached client is reused and the
        // value goes unused.
        String defaultUrl = ApiConfig.getBaseUrl(context);
        if (SessionManager.client == null) {
            String baseUrl = SessionManager.getInstance(context).getBaseUrl();
            if (baseUrl == null || baseUrl.isEmpty()) {
                baseUrl = defaultUrl;
            }
            SessionManager.client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks run on the main thread, where the screens touch their views.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        // The comparison is by identity. Once clearAll nulls the client and a new one is built,
        // the cached service no longer matches and is created again from the new client.
        if (service == null || serviceClient != SessionManager.client) {
            service = SessionManager.client.create(ApiService.class);
            serviceClient = SessionManager.client;
        }
        return service;
    }
}
