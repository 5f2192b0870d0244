/*
 * Copies the pending list from AlbumService when created and downloads its files one at a time on
 * a background task, while a list shows each file's state. The task and the adapter share files,
 * failedFiles and closed. The task records failures and posts a redraw after each attempt, and
 * getView works out each row's text from the same data.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.NamedTask;
import b7.Logger;

/**
 * Downloads the camera files the caller put in remoteResService.tmpDownFileList, one after the
 * other, to the phone's album, showing each file's state.
 */
public class FileDownloadActivity extends BaseActivity {
    public final List<RemoteFile> files = new ArrayList<>();
    /**
     * Synchronized because the download task adds to it while getView reads it on the UI thread.
     */
    private final Set<RemoteFile> failedFiles = Collections.synchronizedSet(new HashSet<>());
    public StatusAdapter adapter;
    /**
     * Volatile so the download thread sees onDestroy's write; once it is set the remaining files
     * are skipped, while a download already running is not stopped by it.
     */
    public volatile boolean closed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        // A copy, so later changes to tmpDownFileList do not reach this screen.
        files.addAll(DalterexSDK.getModule(AlbumService.class).remoteResService.tmpDownFileList);
        adapter = new StatusAdapter();
        ((ListView) findViewById(R.id.download_list)).setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        new NamedTask("file_download") {
            @Override
            public void vrun() {
                for (RemoteFile file : files) {
                    // Files already downloaded are skipped, and no redraw is posted for them.
                    if (closed || file.isDownloaded()) {
                        continue;
                    }
                    try {
                        DalterexSDK.getModule(AlbumService.class).remoteResService.downloadKeeper.download(file);
                    } catch (Exception e) {
                        Logger.exception(TAG, e);
                        // A failed file is recorded and the loop goes on to the next one.
                        failedFiles.add(file);
                    }
                    // Adapter changes must happen on the UI thread, so the redraw is posted there
                    // after each attempt.
                    runOnUiThread(() -> adapter.notifyDataSetChanged());
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        closed = true;
        super.onDestroy();
    }

    public class StatusAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView != null ? (TextView) convertView : new TextView(FileDownloadActivity.this);
            RemoteFile file = files.get(position);
            // Failure takes precedence: a file in failedFiles shows failed; otherwise it shows
            // downloaded, or else waiting.
            row.setText(file.name + "  " + getString(failedFiles.contains(file) ? R.string.album_file_download_status_failed
                    : file.isDownloaded() ? R.string.album_file_download_status_down : R.string.player_download_waiting));
            return row;
        }
    }
}
