/*
 * Generic mutable box for one value, null until it is set through the public field or the setter.
 */
package app.net;

/**
 * 暂存网络请求回来的数据的类
 **/
public class ValueHolder<T> {
    public T value;

    public ValueHolder() {
        this.value = null;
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
