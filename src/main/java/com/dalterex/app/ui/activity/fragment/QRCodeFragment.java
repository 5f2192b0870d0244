/*
 * Shows QR codes for a device on the camera setting screen. The mini program image is loaded from
 * its stored local path when that file exists, and QR bitmaps are generated from the device's IMEI
 * and ICCID. withArgs must be called before bindData, because bindData reads device.params for all
 * three.
 */
package com.dalterex.app.ui.activity.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import s5.BitmapDecoder;
import util.StringUtils;

public class QRCodeFragment extends AbsFragment {

    public CameraSettingActivity settingActivity;
    public ImageView miniProgramQr;
    public ImageView iccidQr;
    public ImageView imeiQr;
    public Device device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the view is not attached to a container here.
        View view = inflater.inflate(R.layout.setting_fragment_qrcodel_layout, null);
        return view;
    }

    @Override
    public void initViews() {
        miniProgramQr = (ImageView) findViewById(R.id.xiaochengxu_iv);
        iccidQr = (ImageView) findViewById(R.id.iccid_iv);
        imeiQr = (ImageView) findViewById(R.id.imei_iv);
    }

    @Override
    public void bindData() {
        boolean hasMiniProgramQr = false;
        // Needs both a non-empty path and an existing file; otherwise the image and its text label
        // are hidden.
        if (!StringUtils.isEmpty(device.params.xiaoCHXLocalPath) && new File(device.params.xiaoCHXLocalPath).exists()) {
            Glide.with(getContext()).load(device.params.xiaoCHXLocalPath).diskCacheStrategy(DiskCacheStrategy.RESULT).into(miniProgramQr);
            hasMiniProgramQr = true;
        }
        if (!hasMiniProgramQr) {
            miniProgramQr.setVisibility(View.GONE);

            findViewById(R.id.xiaochengxu_tv).setVisibility(View.GONE);
        }

        // The IMEI and ICCID codes use the same 500 by 500 settings, black on white.
        imeiQr.setImageBitmap(BitmapDecoder.createQRCode(device.params.imei,
                500, 500, "UTF-8","H", "1", Color.BLACK, Color.WHITE));

        iccidQr.setImageBitmap(BitmapDecoder.createQRCode(device.params.iccid,
                500, 500, "UTF-8","H", "1", Color.BLACK, Color.WHITE));
    }

    /**
     * Returns this so the call can chain after construction. It also passes the activity to the
     * base class as host.
     */
    public QRCodeFragment withArgs(CameraSettingActivity activity,Device device) {
        super.setHostActivity(activity);
        this.settingActivity = activity;
        this.device = device;
        return this;
    }
}
