/*
 * showDialog shows the dialog and starts a named background task that downloads
 * version.downloadPath to the local path derived from it, reporting through listener. The
 * listener's callbacks run off the UI thread, so every view change goes through activity.postToUi.
 * The cancel button sets a volatile flag, which each progress callback hands back to the
 * downloader; touching outside does not close the dialog. On finish the file's MD5 is checked, the
 * version record is saved and the callback receives the version.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;

import app.dialog.CommonDialog;
import b7.Logger;
import common.NamedTask;
import download.DownloadListener;
import download.FileDownloader;
import util.Callback;
import util.StringUtils;
import utils.FileUtils;

/**
 * Downloads the new app package with its progress shown. A complete package whose MD5 matches is
 * stored on the version record, the dialog closes and the callback gets the version (to install).
 */
public class UpdateAppDialog extends CommonDialog {
    private static final String TAG = "UpdateAppDialog";

    private final BaseActivity activity;
    private final Version version;
    private final Callback callback;
    private final TextView progressText;
    private final ProgressBar progressBar;
    /**
     * Volatile because the cancel button writes it on the UI thread and onDownloadSize reads it on
     * the download thread.
     */
    private volatile boolean cancelled;

    public UpdateAppDialog(BaseActivity activity, Version version, Callback callback) {
        super(activity, TAG);
        this.activity = activity;
        this.version = version;
        this.callback = callback;
        setContentView(R.layout.dialog_update_app_layout);
        setCanceledOnTouchOutside(false);
        progressText = findViewById(R.id.down_progress_des);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            cancelled = true;
            dismiss();
        });
    }

    public void showDialog() {
        show(activity);
        new NamedTask("UpdateAppDialog_download") {
            @Override
            public void vrun() {
                try {
                    new FileDownloader().download(version.downloadPath,
                            new File(version.getLocalPathByDownloadPath()), listener, true);
                } catch (Exception e) {
                    // An exception thrown out of download is only logged; the dialog stays open
                    // showing its last progress text.
                    Logger.error(TAG, e);
                }
            }
        }.start();
    }

    private final DownloadListener listener = new DownloadListener() {
        // Holds the size reported by onStart; it stays 0 if onStart never runs.
        private long total;

        @Override
        public void onStart(long totalSize) {
            total = totalSize;
        }

        @Override
        public boolean onDownloadSize(long size) {
            // Multiplies before dividing to keep integer precision: 3,000,000 of 12,000,000 bytes
            // gives 25. An unknown total of 0 or less shows 0%.
            int percent = total > 0 ? (int) (size * 100 / total) : 0;
            activity.postToUi(() -> {
                progressText.setText(activity.getString(R.string.update_des_download_progress) + " " + percent + "%");
                progressBar.setProgress(percent);
            });
            // Hands the cancel flag back to the downloader after every reported chunk.
            return cancelled;
        }

        @Override
        public void onFinish(String localPath) {
            // The MD5 is computed here on the download thread, before anything is posted to the
            // UI.
            String md5 = FileUtils.md5(new File(localPath));
            // An empty expected MD5 skips the check, and the comparison ignores case. On a
            // mismatch the dialog stays open with an error text and the callback never runs.
            if (!StringUtils.isEmpty(version.md5) && !version.md5.equalsIgnoreCase(md5)) {
                showFailure(R.string.album_file_md5_err);
                return;
            }
            // The local path is recorded and saved before the callback, so whatever installs the
            // package receives a version whose localPath is already set.
            version.localPath = localPath;
            DalterexSDK.getModule(UpdateService.class).versionDao.save(version);
            activity.postToUi(() -> {
                dismiss();
                callback.call(version);
            });
        }

        @Override
        public void onError(Exception e) {
            // Errors only change the text; the dialog stays open until the user cancels.
            showFailure(R.string.album_file_download_status_failed);
        }

        private void showFailure(int textId) {
            activity.postToUi(() -> progressText.setText(textId));
        }
    };
}
