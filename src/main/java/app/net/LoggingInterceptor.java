package app.net;

import j.d0;
import j.f0;
import j.x;

import java.io.IOException;

/**
 * okhttp拦截器，用来打印请求信息
 **/
public class LoggingInterceptor implements x {
    @Override
    public f0 a(x.a chain) throws IOException {
        d0 request = chain.d();

        f0 response = chain.a(request);

        p.a.a.a("request url=" + request.h() + " response code=" + response.d() + " message=" + response.n());
        return response;
    }
}
