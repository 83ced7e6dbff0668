/*
 * Performs a blocking OkHttp call through one shared client with 30-second connect and read
 * timeouts and returns the response body as text. A non-null map is sent as a form-encoded POST,
 * so an empty map still POSTs an empty form; null gives a plain GET.
 */
package com.network.tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpTool {
    private static  OkHttpClient client;
    static {
        client = new OkHttpClient.Builder().
                connectTimeout(30, TimeUnit.SECONDS).
                readTimeout(30,TimeUnit.SECONDS).build();
    }
    public static String run(String url, HashMap<String,String> params) throws IOException {
        Request.Builder builder;
        if(params!=null){
            FormBody.Builder formBuilder=new FormBody.Builder();
            for(String key:params.keySet()){
                formBuilder=formBuilder.add(key,params.get(key));
            }
            FormBody body=formBuilder.build();
            builder=new Request.Builder().url(url).post(body);
        }else {
            builder=new Request.Builder().url(url);
        }
        Request request = builder.build();
        // execute() blocks the calling thread and does not throw for HTTP error codes, so the body
        // of an error response is returned like any other.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}
