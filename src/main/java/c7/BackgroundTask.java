package c7;

import android.os.Handler;
import android.os.Looper;

/**
 * Work on a worker thread with its result handed to the main thread. Callers use two sets of
 * names for the same steps: doInBackground/runInBackground/queryData for the work,
 * onPostExecute/onResult/updateViews for the result and execute/launch/start to begin; a subclass
 * overrides one name of each.
 */
public abstract class BackgroundTask<P, R> {
    private final P target;

    public BackgroundTask() {
        this(null);
    }

    /** target is the value the work is given. */
    public BackgroundTask(P target) {
        this.target = target;
    }

    public P getTarget() {
        return target;
    }

    /** Runs on the calling thread before the work starts. */
    public void onPreExecute() {
    }

    public R doInBackground(P param) {
        return runInBackground(param);
    }

    public R runInBackground(P param) {
        return queryData(param);
    }

    public R queryData(P param) {
        return null;
    }

    public void onPostExecute(R result) {
        onResult(result);
    }

    public void onResult(R result) {
        updateViews(result);
    }

    public void updateViews(R result) {
    }

    public void execute() {
        onPreExecute();
        new Thread(() -> {
            R result = doInBackground(target);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        }, "BackgroundTask").start();
    }

    public void launch() {
        execute();
    }

    public void start() {
        execute();
    }
}
