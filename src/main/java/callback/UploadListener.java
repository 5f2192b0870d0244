package callback;

/** Progress and outcome of a firmware upload to the camera. */
public interface UploadListener {
    void onStart(long totalSize);

    void onUploadSize(long size);

    /** The upload is sent; rsp is the camera's reply. */
    void onFinish(String rsp, String logData);

    void onUpError(Exception e);

    /**
     * succeed: the update went through (the install dialog's success); sent: the camera confirmed
     * the install, false when only the file is known to have arrived (e.g. old DB-1, Hisi).
     */
    void onUpgradeFinish(boolean sent, boolean succeed);
}
