package download;

/**
 * Progress of one file download. The callers name some steps twice; the second name of each is a
 * default that forwards to the first.
 */
public interface DownloadListener {
    void onStart(long totalSize);

    /** Bytes received so far; returning true stops the download. */
    boolean onDownloadSize(long size);

    void onFinish(String localPath);

    void onError(Exception e);

    default void onDownloadPercent(float percent) {
    }

    default void onDownError(Exception e, String localPath) {
        onError(e);
    }

    /** The download was stopped before the end; the partial file is gone. */
    default void onCancel(String localPath) {
        onWarning(localPath);
    }

    default void onWarning(String msg) {
    }

    default void onStopped(String remoteUrl, String localPath) {
        onCancel(localPath);
    }
}
