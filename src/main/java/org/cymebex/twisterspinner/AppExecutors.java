/*
 * Lazily creates one shared pool with a single worker thread and returns that same instance to
 * every caller, using double-checked locking on the class.
 */
package org.cymebex.twisterspinner;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors {
    /**
     * Volatile so a thread that skips the lock still sees a fully built executor.
     */
    private static volatile ExecutorService imagesExecutor;
    private static final int IMAGE_THREAD_COUNT = 1;

    public static ExecutorService getImagesExecutor() {
        ExecutorService localInstance = imagesExecutor;
        if (localInstance == null) {
            synchronized (AppExecutors.class) {
                localInstance = imagesExecutor;
                if (localInstance == null) {
                    imagesExecutor = localInstance = Executors.newFixedThreadPool(IMAGE_THREAD_COUNT, new ThreadFactory() {
                        final AtomicInteger counter = new AtomicInteger();
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            // Threads are named computation-thread-0, -1 and so on, and the
                            // counter only advances when the pool has to create a new thread.
                            return new Thread(r, "computation-thread-" + counter.getAndIncrement());
                        }
                    });
                }
            }
        }
        return localInstance;
    }
}
