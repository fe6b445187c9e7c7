package f.d.a.z.o;

import f.d.a.z.e_2;

import java.lang.reflect.AccessibleObject;

public abstract class b {

    // 按版本号选择实现
    public static final b a = e_2.b() < 9 ? new a() : new
            c_2();

    public static b a() {
        return a;
    }

    public abstract void a(AccessibleObject accessibleObject);
}
