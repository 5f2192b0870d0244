/*
 * Routes operations for one family of camera devices: connection setup, paged remote file listing,
 * file, thumbnail and GPS track downloads, camera switching, preview URL building and firmware
 * upload targets. Most calls go through ApiExecutor or the inherited cmdSender with an AbsApi
 * command id. Results are written onto the Device or posted on the EventBus.
 * handleDeviceRemoteFileList resets the per-category, per-camera offsets and done flags and loads
 * the first pages. handleDeviceRemoteFileMoreList then continues from that shared state one page
 * at a time, so the full listing must run first. The static PAGE_SIZE is rewritten by each full
 * listing and read by later page requests and by new cursors.
 */
package app.camera.router;

import android.content.Context;
import android.graphics.Bitmap;

import b7.Logger;
import util.StringUtils;
import util.ThreadUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.handler.parser.OuliSpGpsParser;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.HttpConnConfig;

import app.detect.DeviceUtils;
import app.detect.SocConfig;
import app.detect.SocUtils;

import m7.TransportException;

import app.device.msg.MStarDeviceMsgHelper;

import p7.VUdpSocketHandler;

import download.DownloadListener;

import s5.BitmapDecoder;

import w2.ApiExecutor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MStarDeviceRouter extends AbsDeviceRouter {

    /**
     * Page size sent with each list command. It starts at 20 and handleDeviceRemoteFileList
     * reassigns it to 60 or 20. Being static, it is shared by every router instance.
     */
    public static int PAGE_SIZE = 20;
    /**
     * Captured once from PAGE_SIZE's initial value, so it stays 20 and the tripling in
     * handleDeviceRemoteFileList never compounds: two low-speed listings in a row both give 60,
     * not 60 then 180.
     */
    private static final int BASE_PAGE_SIZE = PAGE_SIZE;
    /**
     * Each category (video, photo, event, park) keeps one offset and one done flag per camera
     * channel (front, rear, mid). An offset is the next index to request. A done flag is set once
     * that channel returns a page shorter than the page size. All are reset by
     * handleDeviceRemoteFileList.
     */
    public int videoOffset = 0;
    public boolean videoDone=false;
    public int videoRearOffset=0;
    public boolean videoRearDone=false;
    public int videoMidOffset=0;
    public boolean videoMidDone=false;
    public int photoOffset=0;
    public boolean photoDone=false;
    public int photoRearOffset=0;
    public boolean photoRearDone=false;
    public int photoMidOffset=0;
    public boolean photoMidDone=false;
    public int eventOffset=0;
    public boolean eventDone=false;
    public int eventRearOffset=0;
    public boolean eventRearDone=false;
    public int eventMidOffset=0;
    public boolean eventMidDone=false;
    public int parkOffset=0;
    public boolean parkDone=false;
    public int parkRearOffset=0;
    public boolean parkRearDone=false;
    public int parkMidOffset=0;
    public boolean parkMidDone=false;
    /**
     * These flags decide whether rear and mid list commands are sent at all; both are set during
     * the full listing.
     */
    public boolean hasRearCam=false;
    public boolean hasMidCam=false;
    /**
     * One cursor object is reused for every list request, and setOffset overwrites its offset
     * before each command, so it only ever holds the offset of the latest request.
     */
    public FileListCursor pageCursor = new FileListCursor();
    /**
     * Created on the first track download in the mufuvideo app mode and reused after that.
     */
    public OuliSpGpsParser gpsParser=null;

    /**
     * Parameter object passed with each list command. Its name is only set through setNameOffset,
     * which this router does not call.
     */
    public static class FileListCursor {
        public String name;
        public int offset;
        public int pageSize;

        public FileListCursor() {
            offset = 0;
            // Snapshots PAGE_SIZE at construction; later changes to PAGE_SIZE do not reach an
            // existing cursor unless pageSize is assigned again.
            pageSize = MStarDeviceRouter.getPageSize();
        }

        public FileListCursor setNameOffset(String name, int offset) {
            this.name = name;
            this.offset = offset;
            return this;
        }

        /**
         * Returns the same instance, so each call site passes the shared cursor inline with only
         * its offset changed.
         */
        public FileListCursor setOffset(int offset){
            this.offset = offset;
            return this;
        }
    }

    public MStarDeviceRouter(Context context) {
        super(context);
        settingRouter = new MStarSettingRouter(context);
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * 模拟的接口
     */
    public static void copyTfFileChunks(RemoteFile file, ICopyTfFileListener callback){
        // Progress loop that runs only while copyStatus stays 2 and the callback does not ask to
        // stop, so it returns at once if the status is not 2 on entry. Each second it adds 8 MiB
        // and caps at fileSize. For a 20 MiB file the reported sizes are 8, 16, then 20 MiB, and
        // 20 is reported again every second until the status changes.
        while(file.copyStatus == 2
                && !callback.isInterrupt()){
            ThreadUtils.sleep(1*1000);
            file.copySize += 8*1024*1024;
            if(file.copySize >= file.fileSize){
                file.copySize = file.fileSize;
            }
            callback.copySize(file, file.copySize);
        }
    }

    /**
     * 复制内置存储的文件到sd卡
     */
    @Override
    public int emmcCopy2SdCard(Device device, RemoteFile fileModel,
                               ICopyTfFileListener callback) {
        // The progress thread runs alongside the blocking copy command below. Every branch after
        // that command sets copyStatus to a value other than 2, so the thread stops at its next
        // check. The thread and this method both read and write fileModel's copy fields.
        new Thread(()->copyTfFileChunks(fileModel, callback)).start();
        CmdResult result = ApiExecutor.executeWithParam(device, AbsApi.Album_Emmc_copyto_sdcard, fileModel);//阻塞接口
        // Maps the device result code to a final copy status: 0 gives 4, 8200 gives 5, 8201 gives
        // 6 and any other code gives 7. That status is also the return value.
        if(result.code == 0){
            fileModel.copyStatus = 4;
        }else if(result.code == 8200){
            fileModel.copyStatus = 5;
        }else if(result.code == 8201){
            fileModel.copyStatus = 6;
        }else{
            fileModel.copyStatus = 7;
        }
        return fileModel.copyStatus;
    }


    /**
     * 车机连接成功之后，获取设备的基本信息
     */
    @Override
    public int getDevInfosWhenConnected(Device device) {
        // Reads the record state into device.recordInfo. If recording is not running, the playback
        // UI is left (which resumes the UDP listener if one exists) and recording is started.
        cmdSender.getMediaRecordStatus(device);
        if(!device.recordInfo.isStarted) {
            intoPlaybackUi(device, false);
            cmdSender.setMediaRecordStatus(device, true);
        }
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        // The connected event is posted here and again at the end, after version, SD card, camera
        // count, settings and preview URL have been queried, so listeners receive the device
        // twice.
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        ApiExecutor.execute(device, AbsApi.DEV_GET_VERSION);
        ApiExecutor.execute(device, AbsApi.DEV_GET_EDOG_VERSION);
        // The SD card presence query is retried once on failure, and the retry's result is not
        // checked.
        if(!cmdSender.sdcardPresentQuery(device).isSuccess()){
            cmdSender.sdcardPresentQuery(device);
        }
        // A camNumIndex of -1 is normalised to 0 because queryPreviewUrl, called below, and
        // switchCamera both use it as an array index.
        if(device.params.camNumIndex == -1) {
            device.params.camNumIndex = 0;
        }
        ApiExecutor.execute(device, AbsApi.Media_Play_GetCameraNum);
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        queryPreviewUrl(device);

        // A UDP listener is started on a fixed port only when the device supports it.
        // intoPlaybackUi and intoSettingUi later pause and resume it.
        if(DeviceChecker.supportsUdpListening(device)){
            udpSocketHandler = new VUdpSocketHandler();
            udpSocketHandler.start(49142, new DeviceUdpListener(device));
        }

        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        return 0;
    }

    @Override
    public String getUploadFilename(Device device, int uploadType){
        // For the sp value checked here, the firmware file name depends on uploadType: 4 gives
        // data.bin, 5 gives radar.bin and any other type gives SD_CarDV.bin. Every other device
        // uses the inherited naming.
        if("ROADRAY".equals(device.sp)){
            if(4 == uploadType){
                return "data.bin";
            }else if(5 == uploadType){
                return "radar.bin";
            }else {
                return "SD_CarDV.bin";
            }
        }
        return super.getUploadFilename(device, uploadType);
    }

    @Override
    public String getUploadUrl(Device device, int uploadType) {
        // The upload URL is picked by sp. One sp posts to a fixed host, another posts to
        // /UploadFile on the device address, and all others use the FWupload.cgi path on the
        // device address.
        if("ROADRAY".equals(device.sp)){
            return "http://203.0.113.1/cgi-bin/FWupload.cgi";
        }
        if("LELIAN".equals(device.sp)){
            return String.format("http://%s/UploadFile", device.ipAddrStr);
        }
        return String.format("http://%s/cgi-bin/FWupload.cgi", device.ipAddrStr);
    }

    @Override
    public CmdResult handleDeviceRemoteFileList(Device device) {
        // Full reload: the four shared lists and all paging state are cleared before anything is
        // fetched, so earlier results are dropped even if the device then fails to answer.
        RemoteResService allFileManager = DalterexSDK.getModule(AlbumService.class).remoteResService;
        allFileManager.playbackFileList.clear();
        allFileManager.eventFileList.clear();
        allFileManager.warnFileList.clear();
        allFileManager.parkFileList.clear();
        videoOffset = 0;
        videoDone=false;
        videoRearOffset=0;
        videoRearDone=false;
        videoMidOffset=0;
        videoMidDone=false;
        photoOffset=0;
        photoDone=false;
        photoRearOffset=0;
        photoRearDone=false;
        photoMidOffset=0;
        photoMidDone=false;
        eventOffset=0;
        eventDone=false;
        eventRearOffset=0;
        eventRearDone=false;
        eventMidOffset=0;
        eventMidDone=false;
        parkOffset=0;
        parkDone=false;
        parkRearOffset=0;
        parkRearDone=false;
        parkMidOffset=0;
        parkMidDone=false;
        List<RemoteFile> videoList = new ArrayList<RemoteFile>();
        List<RemoteFile> photoList = new ArrayList<RemoteFile>();
        List<RemoteFile> eventList = new ArrayList<RemoteFile>();
        // 也用于收集停车录像列表
        List<RemoteFile> retList = new ArrayList<RemoteFile>();


        // Devices without online support get pages three times larger and are read to the end
        // here. Other devices fetch at most two pages per category now and leave the rest to
        // handleDeviceRemoteFileMoreList. With the base size 20, that means 60 per request versus
        // up to 40 files per channel up front.
        boolean cloudLowSpeed = !SocUtils.isOnlineSupported(device);
        PAGE_SIZE = cloudLowSpeed ? BASE_PAGE_SIZE * 3 : BASE_PAGE_SIZE;

        // Rear listing is enabled for multi-cam devices or when at least two cameras are reported.
        // Mid listing needs three or more.
        hasRearCam = device.isMultiCam() || device.params.getCamCount(device) >= 2;
        if(device.getCamCount() >= 3){
            hasMidCam = true;
        }
        Logger.w("MStarDeviceRouter", "isCheckRear:"+hasRearCam+",isCheckMid:"+hasMidCam);

        int pageSize = PAGE_SIZE;
        int videoLoopCount=0;
        int photoLoopCount=0;
        int eventLoopCount=0;
        int parkLoopCount=0;
        // The cursor carries this page size with every request in the four loops below.
        pageCursor.pageSize = pageSize;
        List<RemoteFile> fileList = null;

        // Each pass requests the next page for every enabled, unfinished channel and parses up to
        // three replies together. A channel whose reply holds fewer files than pageSize is marked
        // done: with pageSize 20, a front reply of 20 keeps it open and a reply of 7 closes it.
        do {
            CmdResult output=null;
            if(!videoDone) {
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Video_FileList, pageCursor.setOffset(videoOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < pageSize) {//实际返回的数量小于请求的数量
                    videoDone = true;
                }
            }
            CmdResult rearOutput = null;
            if(hasRearCam && !videoRearDone){
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Video_Rear_FileList, pageCursor.setOffset(videoRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < pageSize) {//实际返回的数量小于请求的数量
                    videoRearDone = true;
                }
            }
            CmdResult midOutput = null;
            if(hasMidCam && !videoMidDone ) {
                midOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Video_Mid_FileList, pageCursor.setOffset(videoMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < pageSize) {//实际返回的数量小于请求的数量
                    videoMidDone = true;
                }
            }
            fileList = MStarDeviceMsgHelper.parseFileList(device, new CmdResult[]{output,rearOutput,midOutput}, 0);
            // All three offsets advance together by a full page whenever the combined list is
            // non-empty. The short sleep spaces out requests to the device.
            if(fileList.size()>0) {
                videoList.addAll(fileList);
                videoOffset = videoOffset + pageSize;
                videoRearOffset = videoRearOffset +pageSize;
                videoMidOffset = videoMidOffset+pageSize;
                ThreadUtils.sleep(100);
            }
            // The loop ends on an empty combined page, after two passes unless low speed is set,
            // or once all three done flags are set. When a rear or mid camera is absent its done
            // flag stays false, so the loop then ends on the count or on an empty page.
            videoLoopCount++;
        } while((cloudLowSpeed || videoLoopCount < 2) && fileList.size() > 0
                && !(videoDone && videoRearDone && videoMidDone));
        // The video list is published together with retList, which is still empty at this point
        // because park files are only added to it in the last loop.
        MStarDeviceMsgHelper.notifyRemoteFileList(retList, videoList, 0, device);

        // Same paging pattern for photos with parse type 1; only the list commands and the state
        // fields differ.
        do {
            CmdResult output=null;
            if(!photoDone){
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Photo_FileList, pageCursor.setOffset(photoOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < pageSize) {
                    photoDone = true;
                }
            }
            CmdResult rearOutput = null;
            if(hasRearCam && !photoRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Photo_Rear_FileList, pageCursor.setOffset(photoRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < pageSize) {
                    photoRearDone = true;
                }
            }
            CmdResult midOutput = null;
            if(hasMidCam && !photoMidDone) {
                midOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Photo_Mid_FileList, pageCursor.setOffset(photoMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < pageSize) {
                    photoMidDone = true;
                }
            }
            fileList = MStarDeviceMsgHelper.parseFileList(device, new CmdResult[]{output,rearOutput,midOutput}, 1);
            if(fileList.size()>0) {
                photoList.addAll(fileList);
                photoOffset = photoOffset + pageSize;
                photoRearOffset = photoRearOffset +pageSize;
                photoMidOffset = photoMidOffset+pageSize;
                ThreadUtils.sleep(100);
            }
            photoLoopCount++;
        } while((cloudLowSpeed || photoLoopCount < 2)
                && fileList.size() > 0
                && !(photoDone && photoRearDone && photoMidDone));
        MStarDeviceMsgHelper.notifyRemoteFileList(null, photoList, 1, device);

        // Same paging pattern for events with parse type 2.
        do {
            CmdResult output=null;
            if(!eventDone) {
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileList, pageCursor.setOffset(eventOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < pageSize) {
                    eventDone = true;
                }
            }
            CmdResult rearOutput = null;
            if(hasRearCam && !eventRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Event_Rear_FileList, pageCursor.setOffset(eventRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < pageSize) {
                    eventRearDone = true;
                }
            }
            CmdResult midOutput = null;
            if(hasMidCam && !eventMidDone) {
                midOutput = ApiExecutor.executeWithParam(device,  AbsApi.Album_Event_Mid_FileList, pageCursor.setOffset(eventMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < pageSize) {
                    eventMidDone = true;
                }
            }
            fileList = MStarDeviceMsgHelper.parseFileList(device,new CmdResult[] {output,rearOutput,midOutput}, 2);
            if(fileList.size()>0) {
                eventList.addAll(fileList);
                eventOffset = eventOffset + pageSize;
                eventRearOffset = eventRearOffset +pageSize;
                eventMidOffset = eventMidOffset+pageSize;
                ThreadUtils.sleep(100);
            }
            eventLoopCount++;
        } while((cloudLowSpeed || eventLoopCount < 2)
                && fileList.size() > 0
                && !(eventDone && eventRearDone && eventMidDone));
        MStarDeviceMsgHelper.notifyRemoteFileList(null, eventList, 2, device);

        // Same paging pattern for parked recordings with parse type 3, collected into retList.
        do {
            CmdResult output=null;
            if(!parkDone) {
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Park_FileList, pageCursor.setOffset(parkOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < pageSize){
                    parkDone = true;
                }
            }
            CmdResult rearOutput = null;
            if(hasRearCam && !parkRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Park_Rear_FileList, pageCursor.setOffset(parkRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < pageSize) {
                    parkRearDone = true;
                }
            }
            CmdResult midOutput = null;
            if(hasMidCam && !parkMidDone) {
                midOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Park_Mid_FileList, pageCursor.setOffset(parkMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < pageSize) {
                    parkMidDone = true;
                }
            }
            fileList = MStarDeviceMsgHelper.parseFileList(device,new CmdResult[] {output,rearOutput,midOutput}, 3);
            if(fileList.size()>0) {
                retList.addAll(fileList);
                parkOffset = parkOffset + pageSize;
                parkRearOffset = parkRearOffset +pageSize;
                parkMidOffset = parkMidOffset+pageSize;
                ThreadUtils.sleep(100);
            }
            parkLoopCount++;
        } while((cloudLowSpeed || parkLoopCount < 2)
                && fileList.size() > 0
                && !(parkDone && parkRearDone && parkMidDone));
        // Park files are published with type 3. The returned CmdResult is a freshly built object,
        // not the result of any request.
        MStarDeviceMsgHelper.notifyRemoteFileList(null, retList, 3, device);

        return new CmdResult();
    }

    /**
     * @param type 0 是 videoList, 1是photo, 2是event, 3是park
     */
    @Override
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int type) {
        // Fetches one more page for the chosen category, starting from the offsets and done flags
        // left by the previous listing, so it relies on handleDeviceRemoteFileList having run.
        // Channels already done are skipped, and offsets advance by PAGE_SIZE only when something
        // came back. A type outside 0 to 3 sends nothing and returns null.
        List<RemoteFile> retList = null;
        CmdResult output=null;
        CmdResult rearOutput = null;
        CmdResult midOutput = null;
        if( type == 0 ){// 0 是 videoList
            if(!videoDone) {
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Video_FileList, pageCursor.setOffset(videoOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                // Compared against the static PAGE_SIZE, which matches the cursor's pageSize from
                // the last full listing as long as PAGE_SIZE has not been changed since.
                if(downlod < PAGE_SIZE) {//实际返回的数量小于请求的数量
                    videoDone = true;
                }
            }
            if(hasRearCam && !videoRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Video_Rear_FileList, pageCursor.setOffset(videoRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < PAGE_SIZE) {//实际返回的数量小于请求的数量
                    videoRearDone = true;
                }
            }
            if(hasMidCam && !videoMidDone) {
                midOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Video_Mid_FileList, pageCursor.setOffset(videoMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < PAGE_SIZE) {//实际返回的数量小于请求的数量
                    videoMidDone = true;
                }
            }
            retList = MStarDeviceMsgHelper.parseFileList(device, new CmdResult[]{output,rearOutput,midOutput},0);
            if(retList.size()>0) {
                videoOffset = videoOffset + PAGE_SIZE;
                videoRearOffset = videoRearOffset +PAGE_SIZE;
                videoMidOffset = videoMidOffset+PAGE_SIZE;
            }
        }else if( type == 1 ){// 1是photo
            if(!photoDone){
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Photo_FileList, pageCursor.setOffset(photoOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < PAGE_SIZE) {
                    photoDone = true;
                }
            }
            if(hasRearCam && !photoRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Photo_Rear_FileList, pageCursor.setOffset(photoRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < PAGE_SIZE) {
                    photoRearDone = true;
                }
            }
            if(hasMidCam && !photoMidDone) {
                midOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Photo_Mid_FileList, pageCursor.setOffset(photoMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < PAGE_SIZE) {
                    photoMidDone = true;
                }
            }
            retList = MStarDeviceMsgHelper.parseFileList(device, new CmdResult[]{output,rearOutput,midOutput},1);
            if(retList.size() > 0) {
                photoOffset = photoOffset + PAGE_SIZE;
                photoRearOffset = photoRearOffset +PAGE_SIZE;
                photoMidOffset = photoMidOffset+PAGE_SIZE;
            }
        }else if( type == 2){ // 2是event
            if(!eventDone) {
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileList, pageCursor.setOffset(eventOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < PAGE_SIZE) {
                    eventDone = true;
                }
            }
            if(hasRearCam && !eventRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Event_Rear_FileList, pageCursor.setOffset(eventRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < PAGE_SIZE) {
                    eventRearDone = true;
                }
            }
            if(hasMidCam && !eventMidDone) {
                midOutput = ApiExecutor.executeWithParam(device,  AbsApi.Album_Event_Mid_FileList, pageCursor.setOffset(eventMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < PAGE_SIZE) {
                    eventMidDone = true;
                }
            }
            retList = MStarDeviceMsgHelper.parseFileList(device,new CmdResult[] {output,rearOutput,midOutput}, 2);
            if(retList.size()>0) {
                eventOffset = eventOffset + PAGE_SIZE;
                eventRearOffset = eventRearOffset +PAGE_SIZE;
                eventMidOffset = eventMidOffset+PAGE_SIZE;
            }
        }else if(type == 3){// 3 是park
            if(!parkDone) {
                output = ApiExecutor.executeWithParam(device, AbsApi.Album_Park_FileList, pageCursor.setOffset(parkOffset));
                int downlod = MStarDeviceMsgHelper.parseAmount(output);
                if(downlod < PAGE_SIZE){
                    parkDone = true;
                }
            }
            if(hasRearCam && !parkRearDone) {
                rearOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Park_Rear_FileList, pageCursor.setOffset(parkRearOffset));
                int rearDownlod = MStarDeviceMsgHelper.parseAmount(rearOutput);
                if(rearDownlod < PAGE_SIZE) {
                    parkRearDone = true;
                }
            }
            if(hasMidCam && !parkMidDone) {
                midOutput = ApiExecutor.executeWithParam(device, AbsApi.Album_Park_Mid_FileList, pageCursor.setOffset(parkMidOffset));
                int midDownlod = MStarDeviceMsgHelper.parseAmount(midOutput);
                if(midDownlod < PAGE_SIZE) {
                    parkMidDone = true;
                }
            }
            retList = MStarDeviceMsgHelper.parseFileList(device,new CmdResult[] {output,rearOutput,midOutput}, 3);
            if(retList.size() > 0) {
                parkOffset = parkOffset + PAGE_SIZE;
                parkRearOffset = parkRearOffset +PAGE_SIZE;
                parkMidOffset = parkMidOffset+PAGE_SIZE;
            }
        }
        return retList;
    }

    /**
     * 跟逻辑业务无关, 获取车机基本信息
     */
    @Override
    public int initDevceBaseInfo(Device device) {
        // Capability is fetched before base info. The clock is pushed from the phone only when
        // phoneSyncDateSwitch is non-zero, and then battery status is read. Always returns 0.
        ApiExecutor.execute(device, AbsApi.Basic_Device_GetCapability);
        ApiExecutor.execute(device, AbsApi.Basic_Device_GetBaseinfo);
        if(device.params.phoneSyncDateSwitch != 0) {
            cmdSender.setDeviceDatetime(device);
        }
        ApiExecutor.execute(device, AbsApi.DEV_GET_BATTERY_STATUS);
        return 0;
    }

    @Override
    public CmdResult intoPlaybackUi(Device device, boolean isEnter) {
        // The field is copied to a local so the null check and the pause or resume call use the
        // same handler. The listener is paused while inside the playback UI and resumed on leaving
        // it.
        VUdpSocketHandler udpSocketHandler = this.udpSocketHandler;
        if(udpSocketHandler != null) {
            if(isEnter) {
                udpSocketHandler.pause();
            }else {
                udpSocketHandler.resume();
            }
        }
        return super.intoPlaybackUi(device, isEnter);
    }

    @Override
    public CmdResult intoSettingUi(Device device, boolean isEnter) {
        VUdpSocketHandler udpSocketHandler = this.udpSocketHandler;
        if(udpSocketHandler != null) {
            if(isEnter) {
                udpSocketHandler.pause();
            }else {
                udpSocketHandler.resume();
            }
        }
        // Recording is stopped on entering settings; leaving settings does not restart it here.
        if(isEnter) {
            cmdSender.setMediaRecordStatus(device, false);
        }
        return ApiExecutor.executeWithParam(device, AbsApi.UI_Into_Setting, isEnter);
    }

    @Override
    public int connectDev(Device device, int connCnt, boolean needParseIpAddr) {
        //获取设备的基本信息
        initDevceBaseInfo(device);
        // Connecting here only loads the base info and always reports 0.
        return 0;
    }

    /**
     * 删除远程的资源文件
     */
    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        // Every file kind is deleted with the same event delete command. The boolean returned is
        // that command's success flag.
        return ApiExecutor.executeWithParam(device, AbsApi.Album_Event_DeleteFile, file).isSuccess();
    }

    @Override
    public CmdResult doUpdateAfterSendPackage(Device device, int md5State) {
        return cmdSender.sendUpateCmd(device);
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        return DeviceChecker.downloadThumbnail(device, file);
    }

    /**
     * 下载行车轨迹的gps文件
     */
    @Override
    public boolean downloadTrack(Device device, RemoteVideo file, VTrack track){
        // Passes true, so a track that cannot be fetched from the device falls back to the
        // inherited download.
        return ensureTrackDownloaded(device, file, track, true);
    }

    /**
     * Makes sure the GPS track for a video exists locally and returns whether it does. There are
     * three paths. Day tracks are fetched from the device GPS folder and parsed. The mufuvideo app
     * mode hands the track to OuliSpGpsParser. Any other track is downloaded as text and
     * validated. A parsed or valid track is announced on the EventBus.
     */
    public final boolean ensureTrackDownloaded(Device device, RemoteVideo file, VTrack track
            , boolean needFallbackDownload){
        // The feature must be supported, and then either GPS support or a non-motocam mode is
        // needed. Otherwise the method returns false without any download.
        if(!DeviceUtils.isFeatureSupported(device))
            return false;
        if(!DeviceUtils.isGpsSupported(device)
        && !DeviceUtils.isNotMotocamMode(device))
            return false;
        if(track instanceof DayVTrack) {
            DayVTrack dayVTrack = (DayVTrack)track;
            // The day file is removed first. The GPS file is then downloaded from the device
            // folder under dayGpsFileName and, if no local file results, again under the remote
            // day name. Download errors are only logged, and the existence check below decides the
            // outcome.
            dayVTrack.deleteDayFile();
            if(!dayVTrack.isLocalDayGpsFileNameExist()) {
                try {
                    String dirPath = "/SD/GPS/";
                    device.getTransportLayer(Device.FILE_TP).download(dirPath + dayVTrack.dayGpsFileName, new File(dayVTrack.localDayGpsFilePath), null, true);
                    if(!dayVTrack.isLocalDayGpsFileNameExist()) {
                        device.getTransportLayer(Device.FILE_TP).download(dirPath + dayVTrack.getRemoteDayGpsFileName(), new File(dayVTrack.localDayGpsFilePath), null, true);
                    }
                } catch (Exception e) {
                    Logger.printException("MStarDeviceRouter", e);
                }
            }
            // The event is posted only when the local file exists and parses successfully.
            if(dayVTrack.isLocalDayGpsFileNameExist() && dayVTrack.parseVideoGpsFile()) {
                EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
            }
        }else if(DalterexSDK.appMode == AppMode.mufuvideo){
            // In this mode an existing track returns true at once. Otherwise the parser is created
            // on first use and handed the track.
            if(track.exist())  return true;
            if(gpsParser==null) gpsParser = new OuliSpGpsParser();
            gpsParser.phraseHttpTxt(device, track);
        }else {
            try {
                // The download runs only outside motocam mode. The remote path is the track
                // fragment plus the track name, unless the file carries its own gpsPath, which
                // then takes precedence.
                if(DeviceUtils.isNotMotocamMode(device)) {
                    String name = SocConfig.VII_TRACK_TXT_PATH_FRAGMENT + track.name;
                    if(!StringUtils.isEmpty(file.gpsPath)){
                        name = file.gpsPath;
                        Logger.w("MStarDeviceRouter", "remote gps path:"+name);
                    }
                    device.getTransportLayer(Device.FILE_TP).download(name, new File(track.localUrl), null, true);
                }
            } catch (Exception e) {
                Logger.printException("MStarDeviceRouter", e);
            }
            if(track.exist()){
                // An existing but invalid text file is deleted, so this call then returns false. A
                // valid file is announced.
                if(GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)){
                    EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
                }else{
                    Logger.w("MStarDeviceRouter","check gps txt is invalid. delete:"+track.localUrl);
                    track.delete();
                }
            }else if(needFallbackDownload){
                // The inherited download is tried only when the caller asked for the fallback;
                // downloadVideo passes false here.
                return super.downloadTrack(device, file, track);
            }
        }

        // Returns whether the local track file exists after the chosen path has run.
        return track.exist();
    }


    @Override
    public void downloadImage(Device device, RemoteFile file, DownloadListener callback) throws TransportException {
        // Read before the download. The thumbnail is rebuilt from the downloaded image only when
        // this value is false.
        boolean needGenerateBigThumb = file.isSomeThumbnailBigExists();//原文件是否已经生成大图了
        String remotePath = file.remoteUrl;
        String destPath = file.getDownloadDestPath();
        File destFile = new File(destPath);
        device.getTransportLayer(Device.FILE_TP).download(remotePath, destFile, callback, true);
        // Without a callback, the local file record is created and downStatus set to 4 right after
        // the download call.
        if (callback == null) {
            //补充localFile对象
            file.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(file);
            file.downStatus = 4;
        }
        if(!needGenerateBigThumb && destFile.exists()){
            // The image is decoded sampled down to thumbnail size and saved to the thumbnail path.
            // The thumbnail event is posted only when decoding succeeds.
            Bitmap bm = BitmapDecoder.decodeSampledBitmap(destFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
            if(bm != null) {
                BitmapDecoder.saveBitmap(bm, file.getThumbnailLocalPath());
                EventBus.getDefault().post(new AlbumEBusMsg(197635, file));
            }
        }
        //单路录像方案下载完删除远端文件
        if(!device.isMultiCam() && SocUtils.isDeleteAfterDownload(device)
                && destFile.exists()){
            // Deletion also needs the downloaded file to exist locally, so a download that left no
            // file keeps the remote copy.
            deleteRemoteFile(device, file);
        }
    }

    /**
     * 下载视频文件, 并补充下载对应的gps轨迹
     */
    @Override
    public void downloadVideo(Device device, RemoteFile file, DownloadListener callback) throws TransportException {
        String remotePath = file.remoteUrl;
        String destPath = file.getDownloadDestPath();
        // The video is written to the destination path with _tmp.mp4 appended, so destination
        // /x/a.mp4 becomes /x/a.mp4_tmp.mp4.
        destPath = destPath+"_tmp.mp4";
        File destTempFile = new File(destPath);
        device.getTransportLayer(Device.FILE_TP).download(remotePath, destTempFile, callback,true);
        // After a completed video download, the track is looked up by the destination path. If it
        // is absent, a track spanning startTime to startTime plus duration is built and fetched
        // without the inherited fallback; start 1000 and duration 60 give the range 1000 to 1060.
        if(file.isDownloaded() && file instanceof RemoteVideo) {
            RemoteVideo remoteVideo = (RemoteVideo) file;
            VTrack vTrack = new VTrack(remoteVideo.getDownloadDestPath());
            if(!vTrack.exist()) {
                vTrack = VTrack.newVTrack(device, remoteVideo.remoteUrl,
                        remoteVideo.startTime, remoteVideo.startTime + remoteVideo.duration);
                ensureTrackDownloaded(device, remoteVideo, vTrack, false);
            }
        }
    }

    @Override
    public String getPlayBackFileUrl(HttpConnConfig connectPoint, RemoteFile file) {
        return connectPoint.protocol+"://"+connectPoint.host+":"+connectPoint.port+file.remoteUrl;
    }

    @Override
    public CmdResult queryMicStatus(Device device){
        // Always returns null, so callers must handle a null result.
        return null;
    }

    @Override
    public int switchCamera(Device device){
        // The next camera index is picked cyclically: with three options and current index 2, the
        // target is 0. Camera count and presence are refreshed from the device only when the
        // target is not 0. An empty camNumOptions makes the modulo throw ArithmeticException.
        int camNumIdx = device.params.camNumIndex;
        int targetIdx = (camNumIdx + 1) % device.params.camNumOptions.length;
        if(targetIdx != 0) {
            ApiExecutor.execute(device, AbsApi.Media_Play_GetCameraNum);
            ApiExecutor.execute(device, AbsApi.Media_Play_GetCameraPresentInfo);
        }
        // 跳过不在线的摄像头
        if(device.params.camOnlineOptions != null) {
            // Steps forward over offline cameras at most camNumOptions.length times;
            // camOnlineOptions must be at least that long. With online flags [true, false, false]
            // and current index 0, targets 1 and 2 are offline and 0 is online, so 8200 is
            // returned. If every camera is offline, the counter runs out and the target falls back
            // to the starting index. The check below reads camNumIndex again after the refresh
            // queries.
            int tries = 0;
            while (!device.params.camOnlineOptions[targetIdx]) {
                if(++tries >= device.params.camNumOptions.length) {
                    targetIdx = camNumIdx;
                    break;
                }
                targetIdx++;
                targetIdx %= device.params.camNumOptions.length;
            }
        }
        // 8200 is returned when no reachable camera other than the current one is found, and no switch
        // command is sent.
        if(targetIdx == device.params.camNumIndex){
            return 8200;
        }

        // set camera status
        CmdResult ret = ApiExecutor.executeWithParam(device, AbsApi.Media_Play_SwitchCamera, device.params.camNumOptions[targetIdx]);
        device.params.camNumIndex = targetIdx;
        device.params.camNumHistoryIndex = targetIdx;
        return ret.code;
    }

    @Override
    public CmdResult restoreFactorySettings(Device device) {
        // Reset is sent only after recording has been stopped successfully. The returned result is
        // freshly built, not either command's result.
        if(cmdSender.setMediaRecordStatus(device, false).isSuccess()){
            cmdSender.setDeviceReset(device);// 恢复出厂设置
        }
        return new CmdResult();
    }

    @Override
    public CmdResult takePhoto(Device device, int cameraNumIdx) {
        // On code 0 the preview URL is recomputed through queryPreviewUrl, which may update
        // device.streamLiveUrl.
        CmdResult response = ApiExecutor.executeWithParam(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        if(response.code == 0){
            queryPreviewUrl(device);
        }
        return response;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // With two or more cameras and at least two preview params, the URL is rebuilt on every
        // call from the param at camNumIndex; params [1, 2] and index 1 give .../liveRTSP/av2.
        // Otherwise a URL is built only when none is stored, so a single-camera URL is kept across
        // calls.
        if(device.params.getCamCount(device) >= 2 && null != device.params.camPreviewParams && device.params.camPreviewParams.length >= 2){
            device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/liveRTSP/av" + device.params.camPreviewParams[device.params.camNumIndex];
        }else {
            if(StringUtils.isEmpty(device.streamLiveUrl)) {
                // The default stream is av4, replaced by streamType when that is set. The model
                // checks below come last and override both.
                device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/liveRTSP/av4";
                if(!StringUtils.isEmpty(device.streamType)){
                    device.streamLiveUrl = String.format("rtsp://%s/liveRTSP/%s", device.ipAddrStr, device.streamType);
                }
                // One exact model name, matched ignoring case, uses v1. In the hpmizhi app mode,
                // the listed models use v3.
                if("H2980II".equalsIgnoreCase(device.getModel())){
                    device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/liveRTSP/v1";
                }else if(DalterexSDK.appMode == AppMode.hpmizhi){
                    String modeWk = device.getModel();
                    // The lowercased model must match a whole entry of the pipe-joined list. "F986W"
                    // lowercases to "f986w" and matches; a partial name like "f97" does not.
                    if(!StringUtils.isEmpty(modeWk) && "|f970x|f970w|f986x|f986w|f990x|f990w|f980x|f965w|".contains("|" + modeWk.toLowerCase() + "|")){
                        device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/liveRTSP/v3";
                    }
                }
            }
        }
        return device.streamLiveUrl;
    }
}
