/*
 * Hosts the app's main tab screen: a swipeable pager of tab fragments driven by a tab strip, with
 * the selected fragment kept in currentFragment so back presses and selection callbacks reach it.
 * onCreate builds the pager and page listener, may register a broadcast responder, then selects
 * the first tab by hand. onResume registers with EventBus, pushes terminal info and calls
 * requestOnce on the permission helper. EventBus messages drive version checks and update dialogs
 * through UpdateHandler. Back presses not handled by the current tab need a second press within
 * two seconds to end the process.
 */
package com.dalterex.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import b7.Logger;
import util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.FragmentCommonTab;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.plugin.ruizhun.MainTabMachine;
import com.dalterex.app.ui.widget.buttomTab.PagerSlidingTabStrip;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import app.update.PermissionRequestHelper;
import app.update.UpdateHandler;

import app.detect.SocUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import p6.TabPagerAdapter;

import s5.PlatformUtils;

/**
 * 主Activity
 */
public class MainActivity extends AbsActionbarActivity {

    /**
     * Request code whose OK result sets CameraTabFragment.isGotoDiscover.
     */
    public static final int KEY_ADD_DEV_PAGE = 2001;

    public PagerSlidingTabStrip tabStrip;
    /**
     * Tab descriptors in display order, rebuilt by initTabs and indexed by pager position in
     * onPageSelected and onCreate.
     */
    public final List<FragmentCommonTab> tabs = new ArrayList<>();
    /**
     * Time in milliseconds of the back press that last showed the exit hint.
     */
    public long lastBackPressTime;
    /**
     * Created in setupViewPager; receives every permission result and the requestOnce call from
     * onResume.
     */
    public PermissionRequestHelper tabHelper;
    /**
     * Created in setupViewPager; runs version checks and the device update dialog from EventBus
     * messages and onResume.
     */
    public UpdateHandler wifiPanelController;
    public BaseTabFragment currentFragment;
    /**
     * Assigned only when registerAutoNaviReceiver registers it, so onDestroy null-checks it.
     */
    public BroadcastReceiver autoNaviReceiver;

    /**
     * Only when SocUtils.isLlServiceInactiveDaping() holds, registers a receiver that answers each
     * broadcast of the filtered action with a reply broadcast. The reply carries fixed device and
     * camera description extras, an empty imu value, this app's package name and a service action.
     */
    public final void registerAutoNaviReceiver() {
        if (SocUtils.isLlServiceInactiveDaping()) {
            autoNaviReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    if ("AUTONAVI_STANDARD_BROADCAST_SEND".equals(intent.getAction())) {
                        Logger.w(tag, "onReceive:" + intent.getAction());
                        Intent intentRecv = new Intent("AUTONAVI_STANDARD_BROADCAST_RECV");
                        intentRecv.putExtra("KEY_TYPE", 12116);
                        intentRecv.putExtra("productName", "fullk80bsp");
                        intentRecv.putExtra("productModel", "k80bsp");
                        intentRecv.putExtra("cameraName", "RJAhd2053720A");
                        intentRecv.putExtra("cameraConnect", "AHD");
                        intentRecv.putExtra("cameraDisplay", "1024x600");
                        intentRecv.putExtra("imu", "");
                        intentRecv.putExtra("apkName", MainActivity.this.getPackageName());
                        intentRecv.putExtra("serviceAction", "com.autonavi.amapauto.gdarcameraservice");
                        sendBroadcast(intentRecv);
                        Logger.w(tag, "send broadcast:AUTONAVI_STANDARD_BROADCAST_RECV,apkName:" +
                                MainActivity.this.getPackageName() + ",serviceAction:com.autonavi.amapauto.gdarcameraservice");
                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("AUTONAVI_STANDARD_BROADCAST_SEND");
            // Registered through PlatformUtils.registerReceiverCompat; onDestroy repeats the same
            // SocUtils check before unregistering.
            PlatformUtils.registerReceiverCompat(this, autoNaviReceiver, intentFilter, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
            @NonNull int[] grantResults) {
        // Every permission result is forwarded to tabHelper, which issues the requestOnce call.
        tabHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.w(tag, "onActivityResult:" + KEY_ADD_DEV_PAGE);
        // Only an OK result for KEY_ADD_DEV_PAGE sets the static CameraTabFragment.isGotoDiscover
        // flag.
        if (requestCode == KEY_ADD_DEV_PAGE) {
            if (resultCode == Activity.RESULT_OK) {
                CameraTabFragment.isGotoDiscover = true;
            }
        }
    }

    /**
     * Clears and refills tabs, so repeated calls don't duplicate entries, and binds each fragment
     * to this activity. The MainTabMachine tab is inserted third only in ruicam mode, so the
     * position of the last tab depends on the app mode.
     */
    public final void initTabs() {
        tabs.clear();
        tabs.add(new FragmentCommonTab(R.string.main_tab_camera, R.drawable.tab_sel_camera,
                R.drawable.tab_img_camera_pre, new CameraTabFragment().bindActivity(this)));
        tabs.add(new FragmentCommonTab(R.string.main_tab_album, R.drawable.tab_sel_album,
                R.drawable.tab_img_album_pre, new AlbumTabFragment().bindActivity(this)));
        if (DalterexSDK.appMode == AppMode.ruicam) {
            tabs.add(new FragmentCommonTab(R.string.main_tab_bluetooth, R.drawable.tab_sel_bluetooth,
                    R.drawable.tab_img_bluetooth_pre, new MainTabMachine().bindActivity(this)));
        }
        tabs.add(new FragmentCommonTab(R.string.main_tab_more, R.drawable.tab_sel_my,
                R.drawable.tab_img_my_pre, new MeTabFragment().bindActivity(this)));
    }

    /**
     * initTabs must run before the adapter is built from tabs, and tabStrip must be set before
     * setupPageListener uses it.
     */
    public void setupViewPager() {
        tabHelper = new PermissionRequestHelper(this);
        wifiPanelController = new UpdateHandler(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
        MyViewPager pager = (MyViewPager) findViewById(R.id.pager);
        initTabs();
        TabPagerAdapter fragPagerAdapter = new TabPagerAdapter(tabs, getSupportFragmentManager(), this);
        pager.setAdapter(fragPagerAdapter);
        pager.setScrollEnable(true);
        // An offscreen limit equal to the tab count keeps every tab fragment alive on both sides,
        // so switching tabs does not recreate them.
        pager.setOffscreenPageLimit(tabs.size());
        tabStrip.setViewPager(pager);
    }

    @Override
    public void onBackPressed() {
        // A tab that consumes the back press stops it here.
        if ((currentFragment != null && currentFragment.handleBackPressed())) {
            return;
        }

        // a second press within two seconds exits the app
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showMessage(R.string.main_msg_press_again_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // E.g. presses at 10.0 s and 11.5 s end the process, while presses at 10.0 s and 12.5
            // s show the hint again; System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // Same status bar rule as on tab changes away from the MeTabFragment tab.
        setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        setupViewPager();
        registerAutoNaviReceiver();
        setupPageListener();
        // The first tab is shown without a page change, so it is selected here.
        currentFragment = (BaseTabFragment) tabs.get(0).getFragment();
        currentFragment.onTabSelected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onResume, which checks isRegistered so repeated resumes
        // don't register twice.
        EventBus.getDefault().unregister(this);
        // Uses the same check as registration, so the receiver is unregistered only when it could
        // have been registered.
        if (SocUtils.isLlServiceInactiveDaping()) {
            if (autoNaviReceiver != null) {
                unregisterReceiver(autoNaviReceiver);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyMsgReceive(CameraEBusMsg<?> msg) {
        // Messages that arrive while the activity is closing are ignored.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (msg.msgId == 589836) {
            // The sticky message is removed once handled so a later registration does not replay
            // it, then a version check starts with the argument false.
            EventBus.getDefault().removeStickyEvent(msg);
            wifiPanelController.checkNewVersion(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg<?> msg) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Logger.w(tag, "rev msg:" + msg.msgId);
        if (msg.msgId == 589835) {
            // msg.param is cast to a raw List and passed to the device update dialog.
            wifiPanelController.showDevUpdate((List) msg.param);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        MsgerService msgerService = DalterexSDK.getModule(MsgerService.class);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // Nothing in this block runs unless both modules are available.
        if (msgerService != null && cameraService != null) {
            msgerService.asyncPushTerminalInfos(false);
            tabHelper.requestOnce();
            // Static one-shot flag, cleared before the version check on the stick device so that
            // each setting triggers one check.
            if (UpdateHandler.isCameraJumpOpenWifiPanel) {
                UpdateHandler.isCameraJumpOpenWifiPanel = false;
                wifiPanelController.checkDeviceVersion(cameraService.getStickDevice());
            }
        }
    }

    public final void setupPageListener() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions beyond the tab list are ignored.
                if (position >= tabs.size()) {
                    return;
                }
                BaseTabFragment baseTabFragment = (BaseTabFragment) tabs.get(position)
                        .getFragment();
                // The old tab is told it is unselected before the new one is selected.
                if (currentFragment != null) {
                    currentFragment.onTabUnselected();
                }
                currentFragment = baseTabFragment;

                currentFragment.onTabSelected();

                if (baseTabFragment instanceof MeTabFragment) {
                    int color = ContextCompat.getColor(MainActivity.this,
                            R.color.color_me_tab_title);
                    // perceived brightness of the title colour
                    int luminance = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
                    // Weighted brightness of the title colour decides the status bar flag; e.g.
                    // (200,200,200) gives 200, above 192, so true, while pure red (255,0,0) gives
                    // 76, so false.
                    setStatusBar(0, luminance > 192);
                } else {
                    setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
                }
            }
        });
    }
}
