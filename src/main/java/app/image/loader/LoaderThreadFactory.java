/*
 * Numbers threads from 1 upward with an atomic counter, so names stay distinct when the pool
 * creates threads at the same time.
 */
package app.image.loader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the image loader's pool threads "ImageLoader #n".
 */
class LoaderThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "ImageLoader #" + count.getAndIncrement());
    }
}
