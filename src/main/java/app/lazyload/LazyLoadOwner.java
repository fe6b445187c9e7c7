/*
 * Lets LazyLoadDelegate ask whether loading may start and then trigger it.
 */
package app.lazyload;

public interface LazyLoadOwner {

    void loadData();

    boolean isReadyToLoad();

}
