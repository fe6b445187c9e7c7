/*
 * OkHttp interceptor that passes each request through unchanged and logs its URL with the response
 * status code and message.
 */
package app.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import timber.log.Timber;

/**
 * okhttp拦截器，用来打印请求信息
 **/
public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        // Logging runs after proceed, so it shows the final response; if proceed throws, nothing
        // is logged and the IOException propagates.
        Timber.d("request url=" + request.url() + " response code=" + response.code() + " message=" + response.message());
        return response;
    }
}
