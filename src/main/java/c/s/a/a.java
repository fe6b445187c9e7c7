/*
 * Abstract base for an item adapter. Subclasses must supply a count and a view-to-object match.
 * They may also override the defaults for position lookup (-1), a per-position CharSequence
 * (null), a per-position float (1) and state saving. Each ViewGroup overload forwards to a
 * deprecated View overload; the creation and removal View versions throw
 * UnsupportedOperationException unless overridden. Observers are kept in one shared
 * DataSetObservable that the registration methods add to and remove from.
 */
package c.s.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class a {

    /**
     * Holds every observer added through a(DataSetObserver) until c(DataSetObserver) removes it.
     */
    public final DataSetObservable a = new DataSetObservable();

    /**
     * Forwards to the View overload, which throws UnsupportedOperationException by default. If a
     * subclass overrides that overload without throwing, the throw null that follows raises a
     * NullPointerException, so this method returns a value only when it is overridden itself.
     */
    public Object a(ViewGroup container, int position) {
        // The View overload is expected to throw; reaching the next line is an error as well.
        a((View) container, position);
        throw null;
    }

    /**
     * Same pattern as the creation overload: the View version throws by default and the next line
     * throws NullPointerException, so this returns normally only when overridden.
     */
    public void a(ViewGroup container, int position, Object object) {
        a((View) container, position, object);
        throw null;
    }

    public void b(ViewGroup container) {
        b((View) container);
    }


    public void b(ViewGroup container, int position, Object object) {
        b((View) container, position, object);
    }

    public void a(ViewGroup container) {
        a((View) container);
    }

    public abstract int a();

    public abstract boolean a(View view, Object object);

    /**
     * Returns -1 for every object unless a subclass overrides it.
     */
    public int a(Object object) {
        return -1;
    }

    public float b(int position) {
        return 1.f;
    }

    public CharSequence a(int position) {
        return null;
    }

    @Deprecated
    public void a(View container) {
    }

    @Deprecated
    public Object a(View container, int position) {
        // Reached by any subclass that overrides neither this method nor the ViewGroup overload.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    @Deprecated
    public void a(View container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Deprecated
    public void b(View container) {
    }

    @Deprecated
    public void b(View container, int position, Object object) {
    }

    public Parcelable b() {
        return null;
    }

    public void a(Parcelable state, ClassLoader loader) {
    }

    public void a(DataSetObserver observer) {
        a.registerObserver(observer);
    }

    public void c(DataSetObserver observer) {
        a.unregisterObserver(observer);
    }

    /**
     * Takes the instance lock and returns without touching the observable.
     */
    public void b(DataSetObserver observer) {
        synchronized (this) {
            return;
        }
    }
}
