/*
 * Builds a JSON POST to a fixed API endpoint and hands the parsed reply to a callback on the main
 * thread. The constructor fills routing headers with the business name. getBusiness adds a data
 * map to the body, serialises the whole object with Gson and enqueues the call with OkHttp. Both
 * the success and failure results are posted to the ResponseCallback through a main-looper
 * Handler.
 */
package com.brariro.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class Request {

    public static final String BUSINESS_UPDATE = "update";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");//mediaType

    /**
     * The base address can be overridden with the insect.url.base system property; DownloadTask
     * also puts it in front of download paths.
     */
    public static final String URL_BASE = System.getProperty("insect.url.base", "http://203.0.113.1");
    public static final String URL_MIDDLE = "/insect/p/kc/api";

    /**
     * Gson skips static fields, so header and body are the only fields written, forming the
     * top-level JSON objects.
     */
    public HashMap<String, String> header;

    public HashMap<String, Object> body;


    public Request(String business) {
        header = new HashMap<>();
        body = new HashMap<>();
        header.put("subservice", business);
        header.put("service", "base");
        header.put("application", "kc");
    }

    public void getBusiness(Context context, final ResponseCallback responseCallback) {
        OkHttpClient client = new OkHttpClient();
        HashMap<String, String> data = new HashMap<>();
        if(BUSINESS_UPDATE.equals(header.get("subservice"))) {
            // Sends the date that OpeningActivity stores under the same preferences name after a
            // successful download.
            data.put("updateDate", context.getSharedPreferences("INSECT", Context.MODE_PRIVATE).getString("updateDate", ""));
        }
        body.put("data", data);
        Gson gson = new GsonBuilder().create();
        // Serialising this object writes header and body, so the data map ends up at body.data.
        String paramString = gson.toJson(this);
        RequestBody requestBody = RequestBody.create(JSON, paramString);
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(URL_BASE + URL_MIDDLE)
                .post(requestBody)
                .build();
        Call call = client.newCall(httpRequest);
        // The callback runs on the main thread, and OkHttp's thread returns.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The HTTP status is not checked here; any reply body is parsed as Response and
                // passed to onSuccess.
                String responseString = response.body().string();
                Gson gson = new GsonBuilder().create();
                final Response r = gson.fromJson(responseString, Response.class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onSuccess(r);
                    }
                });
            }
        });
    }


    public interface ResponseCallback {
        public void onSuccess(Response response);
        public void onFailure(Throwable throwable);
    }
}
