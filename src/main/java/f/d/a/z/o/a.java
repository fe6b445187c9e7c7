/*
 * Makes a reflected member accessible by calling setAccessible(true) on it directly.
 */
package f.d.a.z.o;

import java.lang.reflect.AccessibleObject;

public final class a extends b {

    @Override
    public void a(AccessibleObject accessibleObject) {
        accessibleObject.setAccessible(true);
    }
}
