/*
 * Declares the Retrofit POST call that sends a JSON body to the server and returns a CheckVersion
 * result.
 */
package app.update;

import com.ralvelix.app.store.checkupdate.CheckVersion;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 更新的接口
 */

public interface UpdateApi {

    @POST("appVersion/public/getNewVersion")
    Call<CheckVersion> getNewVersion(@Body JsonObject param);

}
