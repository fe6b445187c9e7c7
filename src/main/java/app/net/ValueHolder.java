package app.net;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.base.ThisApp;

/**
 * 暂存网络请求回来的数据的类
 **/
public class ValueHolder<T> {
    public T value;

    public ValueHolder() {
        this.value = null;
        String strInternetDisconnected = ThisApp.getAppContext().getString(R.string.networkError);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setFlag(boolean b) {

    }
}
