/*
 * Holds one shared accessor chosen once at class load: a when Gson reports a Java version below 9,
 * otherwise c_2.
 */
package f.d.a.z.o;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class b {

    // 按版本号选择实现
    public static final b a = JavaVersion.getMajorJavaVersion() < 9 ? new a() : new
            c_2();

    public static b a() {
        return a;
    }

    public abstract void a(AccessibleObject accessibleObject);
}
