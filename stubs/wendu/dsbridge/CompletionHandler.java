/*
 * Stand-in for DSBridge (wendu.dsbridge), not served by a registry: hands an asynchronous
 * JavaScript-interface method's answer back to the page's callback.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {

    void complete(T retValue);

    void complete();
}
