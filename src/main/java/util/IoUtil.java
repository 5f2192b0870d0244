package util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /** Closes c, ignoring null and any error on close. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing left to do with a stream that fails to close
        }
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeFile(Closeable c) {
        closeQuietly(c);
    }
}
