/*
 * Shows the urgent-event tab of the remote album. The one-argument constructor sets albumType 2
 * and the tab title, file pages come from the service's warn lists, and the empty state hides the
 * header and footer and shows the urgent view.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.List;

/**
 * 远程相册-关键列表
 */

public class RemoteAlbumUrgentViewLayout extends RemoteAlbumListLayout {
    /**
     * Only this constructor sets albumType and title; the attribute constructor keeps whatever the
     * parent sets.
     */
    public RemoteAlbumUrgentViewLayout(Context context) {
        super(context);
        albumType = 2;
        title = getResString(R.string.tab_urgent_event);
    }

    public RemoteAlbumUrgentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public List<String> getAllImagesUrls() {
        return null;
    }

    @Override
    public List<String> getAllVideoUrls() {
        return null;
    }

    @Override
    public void showUrgentEmptyState() {
        super.showUrgentEmptyState();
        emptyTipView.setText(context.getString(R.string.title_urgent_nodata));
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        urgentView.setVisibility(View.VISIBLE);

        // The device option view is hidden only when a device is connected and its devType is 1;
        // otherwise it stays as the parent left it.
        CameraService s = DalterexSDK.getModule(CameraService.class);
        Device d = s.curConnectedDevice;
        if (d != null && d.devType == 1) {
            deviceOptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public List<RemoteFile> getFileList() {
        return remoteAlbumService.getWarnFileList();
    }

    @Override
    public List<RemoteFile> getMoreFileList() {
        return remoteAlbumService.getWarnFileMoreList();
    }


}
