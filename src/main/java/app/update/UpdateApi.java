package app.update;

import com.ralvelix.app.store.checkupdate.CheckVersion;

import f.d.a.o_2;

import n.y.l_2;

/**
 * 更新的接口
 */

public interface UpdateApi {

    @l_2("appVersion/public/getNewVersion")
    n.b<CheckVersion> getNewVersion(@n.y.a o_2 param);

}
