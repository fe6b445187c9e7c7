package app.net;

import f.d.a.f_2;

import j.a0;

import java.util.concurrent.TimeUnit;

public class ApiFactory {

    public static f_2 createDataClient() {
        return new f_2();
    }

    public static a0 buildHttpClient() {
        a0.a builder = new a0.a();
        builder.a(new LoggingInterceptor());//打印请求信息
        builder.a(5L, TimeUnit.SECONDS);
        builder.b(5L, TimeUnit.SECONDS);
        builder.c(5L, TimeUnit.SECONDS);
        builder.a(false);
        return  builder.a();
    }

    public static String getBaseUrl() {
        return  "http://platform.example/api/";
    }

}
