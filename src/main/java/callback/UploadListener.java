package callback;

/** Progress and outcome of a firmware upload to the camera. */
public interface UploadListener {
    void onStart(long totalSize);

    void onUploadSize(long size);

    /** The upload is sent; rsp is the camera's reply. */
    void onFinish(String rsp, String logData);

    void onUpError(Exception e);

    /** sent: the firmware reached the camera; succeed: the camera took it. */
    void onUpgradeFinish(boolean sent, boolean succeed);
}
