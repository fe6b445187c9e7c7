package f.d.a.z.o;

import java.lang.reflect.AccessibleObject;

/**
 * Java 9 and later: the module system may refuse access; a refused object stays as it is.
 */
public final class c_2 extends b {

    @Override
    public void a(AccessibleObject accessibleObject) {
        try {
            accessibleObject.setAccessible(true);
        } catch (RuntimeException refused) {
            // not opened to this module
        }
    }
}
