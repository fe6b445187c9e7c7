/*
 * Asks the server for the newest app version on a background thread and announces the answer
 * through the app's event bus. The run method builds its own Retrofit client from ApiFactory's
 * base URL, converter and HTTP client. It sends the platform, the current version name and the
 * package name, and waits synchronously for the reply. It then posts a ValueHolder under the
 * CheckVersion request type whether the call worked or not.
 */
package app.update;

import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.store.checkupdate.CheckVersion;
import com.ralvelix.app.store.checkupdate.RequestUpdate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.net.ApiFactory;
import app.net.ExecutorHolder;
import app.net.RequestType;
import app.net.ValueHolder;

import app.util.AppInfo;
import app.util.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public class UpdateCheckTask implements Runnable {

    public UpdateCheckTask(boolean showDialog) {

    }

    public static void startCheck() {
        // Runs the task on the shared executor so the blocking call in run stays off the caller's
        // thread.
        ExecutorHolder.getExecutor().execute(new UpdateCheckTask(false));
    }

    @Override
    public void run() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(ApiFactory.getBaseUrl());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(ApiFactory.createDataClient()));
        retrofitBuilder.client(ApiFactory.buildHttpClient());
        UpdateApi updateApi = retrofitBuilder.build().create(UpdateApi.class);
        ValueHolder<CheckVersion> valueHolder = new ValueHolder<>();
        RequestUpdate requestUpdate = new RequestUpdate("android",
                AppInfo.getVersionName(), ThisApp.getAppContext().getPackageName());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Null fields of the request are written as JSON nulls rather than dropped, so a field
        // whose value is null is still sent as a key.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // The request object is serialised and parsed back into a JsonObject because the endpoint
        // takes a JsonObject body.
        JsonObject param = new JsonParser().parse(gson.toJson(requestUpdate)).getAsJsonObject();
        Call<CheckVersion> call = updateApi.getNewVersion(param);// 同步请求
        try {
            Response<CheckVersion> response = call.execute();
            if (response.isSuccessful()) {
                CheckVersion checkVersion = response.body();
                if (checkVersion != null) {
                    // The flag and value are set only for a successful status with a non-null
                    // body; any other outcome, including an exception, leaves the holder as it was
                    // created.
                    valueHolder.setFlag(true);
                    valueHolder.setValue(checkVersion);
                }
            }
        } catch (Exception e) {
            Timber.d("%s error %s", UpdateCheckTask.class.getSimpleName(), e.getMessage());
        }
        // Posted on every path, so listeners of CheckVersion must check the flag before reading
        // the value.
        EventBus.getInstance().post(RequestType.CheckVersion.name(), valueHolder);

    }

}
