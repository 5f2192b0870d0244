package util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** One worker thread that runs submitted tasks in order. */
public class TaskPool {
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "TaskPool");
                t.setDaemon(true);
                return t;
            });

    public static void submit(Runnable task) {
        POOL.execute(task);
    }

    /** Drops the tasks still waiting; the one running goes on. */
    public static void clearPending() {
        POOL.getQueue().clear();
    }
}
