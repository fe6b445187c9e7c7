package app.update;

import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.store.checkupdate.CheckVersion;
import com.ralvelix.app.store.checkupdate.RequestUpdate;

import f.d.a.f_2;
import f.d.a.g_2;
import f.d.a.o_2;
import f.d.a.q_2;

import app.net.ApiFactory;
import app.net.ExecutorHolder;
import app.net.RequestType;
import app.net.ValueHolder;

import app.util.AppInfo;
import app.util.EventBus;

import n.r;
import n.s;

public class UpdateCheckTask implements Runnable {

    public UpdateCheckTask(boolean showDialog) {

    }

    public static void startCheck() {
        ExecutorHolder.getExecutor().execute(new UpdateCheckTask(false));
    }

    @Override
    public void run() {
        s.b retrofitBuilder = new s.b();
        retrofitBuilder.a(ApiFactory.getBaseUrl());
        retrofitBuilder.a(n.x.a.a.a(ApiFactory.createDataClient()));
        retrofitBuilder.a(ApiFactory.buildHttpClient());
        UpdateApi updateApi = retrofitBuilder.a().a(UpdateApi.class);
        ValueHolder<CheckVersion> valueHolder = new ValueHolder<>();
        RequestUpdate requestUpdate = new RequestUpdate("android",
                AppInfo.getVersionName(), ThisApp.getAppContext().getPackageName());

        g_2 requestSignerFactory = new g_2();
        requestSignerFactory.b();
        f_2 signer = requestSignerFactory.a();
        o_2 param = new q_2().a(signer.a(requestUpdate)).b();
        n.b<CheckVersion> call = updateApi.getNewVersion(param);// 同步请求
        try {
            r<CheckVersion> response = call.e();
            if (response.c()) {
                CheckVersion checkVersion = response.a();
                if (checkVersion != null) {
                    valueHolder.setFlag(true);
                    valueHolder.setValue(checkVersion);
                }
            }
        } catch (Exception e) {
            p.a.a.a("%s error %s", UpdateCheckTask.class.getSimpleName(), e.getMessage());
        }
        EventBus.getInstance().post(RequestType.CheckVersion.name(), valueHolder);

    }

}
