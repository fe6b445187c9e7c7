/*
 * Supplies shared networking pieces: a plain Gson instance, an OkHttp client with a logging
 * interceptor and 5-second timeouts, and a base URL that a JVM system property can override.
 */
package app.net;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class ApiFactory {

    public static Gson createDataClient() {
        return new Gson();
    }

    public static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new LoggingInterceptor());//打印请求信息
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        // With retries off, a failed connection is reported to the caller at once instead of being
        // tried again.
        builder.retryOnConnectionFailure(false);
        return  builder.build();
    }

    public static String getBaseUrl() {
        return  System.getProperty("app.baseUrl", "http://platform.example/api/");
    }

}
