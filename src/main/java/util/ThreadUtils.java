package util;

public class ThreadUtils {

    /** Sleeps ms milliseconds; zero or negative returns at once, an interrupt ends the sleep early. */
    public static void sleep(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
