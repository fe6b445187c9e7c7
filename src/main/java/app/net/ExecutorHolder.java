/*
 * Exposes one process-wide cached thread pool; the public field and the getter return the same
 * instance.
 */
package app.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自己管理的线程池
 **/
public class ExecutorHolder {

    public final static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
