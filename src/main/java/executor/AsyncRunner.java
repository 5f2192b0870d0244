package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Runs work off the main thread. */
public class AsyncRunner {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AsyncRunner");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    /** Computes work on a worker thread and hands its result to onResult on the main thread. */
    public static <T> void run(Supplier<T> work, Consumer<T> onResult) {
        POOL.execute(() -> {
            T result = work.get();
            new Handler(Looper.getMainLooper()).post(() -> onResult.accept(result));
        });
    }
}
