/*
 * Shows a one-entry update dialog for the app's own Version and, on confirm, decides how to
 * continue. When resp is 1 it opens downloadPath in another app. Otherwise it installs the APK at
 * localPath if that file exists and its MD5 matches, or opens a download dialog whose callback
 * installs the result. The info dialog is stored in the shared activity.dialog field, and the
 * click listener reads it back from there.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import util.Callback;
import utils.FileUtils;
import b7.Logger;

import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateAppDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

import app.dialog.UpdateVersionInfoDialog;

public class AppUpdateHandler {

    public BaseActivity activity;

    public AppUpdateHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void showUpdateList(Version version) {
        List<Version> list = new ArrayList<>();
        list.add(version);
        // The dialog goes into activity.dialog so the listener below and the casts before show()
        // all work on this same instance.
        activity.dialog = new UpdateVersionInfoDialog(activity, list);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.dialog.dismiss();

                // When resp is 1, nothing is installed here: a non-empty downloadPath is opened
                // with a VIEW intent, and an empty one means the click only closes the dialog.
                if (version.resp == 1) {

                    if (!StringUtils.isEmpty(version.downloadPath)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(version.downloadPath);
                        intent.setData(contentUrl);
                        activity.startActivity(intent);
                    }

                } else {

                    // With no local path there is nothing to check, so the download dialog is
                    // shown.
                    if (StringUtils.isEmpty(version.localPath)) {
                        showUpdateDialog(version);

                    } else {
                        File recFile = new File(version.localPath);
                        boolean isExists = recFile.exists();
                        String recMd5 = FileUtils.getMd5(recFile);
                        Logger.info("UpdateAppHandler", version.localPath + " isExist:" + isExists + " [" + version.md5 + "], [" + recMd5 + "]");

                        // Install only if the file exists and its digest equals version.md5
                        // ignoring case. For example, "AB12" matches "ab12". A missing file or a
                        // null digest falls through to a fresh download.
                        if (isExists && recMd5 != null && recMd5.equalsIgnoreCase(version.md5)) {
                            installApk(version);

                        } else {
                            showUpdateDialog(version);
                        }
                    }

                }
            }
        };

        ((UpdateVersionInfoDialog) activity.dialog).setConfirmListener(clickListener);
        ((UpdateVersionInfoDialog) activity.dialog).setCancelVisible(version.suggest != 10);
        // The cancel button was hidden above when suggest equals 10, leaving confirm as the only
        // choice.
        activity.dialog.show(activity);
    }

    //  显示更新对话框
    public final void showUpdateDialog(Version version) {
        // The callback casts its parameter to Version and installs from that object's localPath,
        // not from the version passed in here.
        UpdateAppDialog dialog = new UpdateAppDialog(activity, version, new Callback() {
            @Override
            public Object call(Object param) {
                installApk((Version) param);
                return null;
            }
        });
        dialog.showDialog();
    }

    /**
     * The intent carries the APK MIME type so a package installer handles it, and NEW_TASK lets it
     * start as its own task.
     */
    public final void installApk(Version version) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(version.localPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {

            uri = FileProvider.getUriForFile(activity,
                    "com.example.app.provider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        activity.startActivity(intent);
    }
}
